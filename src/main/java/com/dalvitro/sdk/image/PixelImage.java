package com.dalvitro.sdk.image;

/**
 * An image read pixel by pixel, as packed ARGB values, and packed into printer raster data.
 */
public abstract class PixelImage {

    public abstract int getPixel(int x, int y);

    public abstract void setPixel(int x, int y, int argb);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract PixelImage newScale(int w, int h);

    /**
     * Bytes per raster row, rounded up: a width of 10 pixels gives 2 bytes.
     */
    public int getHorizontalBytesOfRaster() {
        return (getWidth() + 7) / 8;
    }

    /**
     * Rows of getHorizontalBytesOfRaster() bytes, leftmost pixel in the high bit, a bit set for a
     * dark pixel.
     */
    public byte[] getRasterBytes() {
        int widthBytes = getHorizontalBytesOfRaster();
        byte[] raster = new byte[widthBytes * getHeight()];
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                if (Pixel.toBitChar(getPixel(x, y)) == '1') {
                    raster[y * widthBytes + x / 8] |= 0x80 >>> (x % 8);
                }
            }
        }
        return raster;
    }

    /**
     * The packed colour values of row y; a row past the last one is all zeros.
     */
    public int[] getRow(int y) {
        int[] row = new int[getWidth()];
        if (y < getHeight()) {
            for (int x = 0; x < row.length; x++) {
                row[x] = getPixel(x, y);
            }
        }
        return row;
    }
}
