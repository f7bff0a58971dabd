/*
 * Turns a PixelImage into a one-bit-per-pixel bitmap by grayscale conversion and Floyd–Steinberg
 * dithering, then emits it as ZPL graphic data. writeTo writes the inherited header, streams the
 * dithered rows through CompressedBitmapOutputStreamZpl and appends ^XZ only outside a format;
 * getZplCode captures that same output as a string. Dithering keeps two rows, the current one and
 * the next, and pushes each pixel's rounding error forward into both.
 */
package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.image.PixelImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ZplDitheredGraphics extends ZplGraphics {

    public ZplDitheredGraphics(PixelImage image) {
        super(image);
    }

    @Override
    public void writeTo(OutputStream out, boolean insideFormat) throws IOException {
        // Bytes per row round up, so width 10 gives 2 bytes per row.
        int lenrow = (pixels.getWidth() + 7) / 8;
        int len = lenrow * pixels.getHeight();
        String header = this.getBodyHeader(insideFormat, lenrow, len);
        out.write(header.getBytes());
        printBody(out);
        if (!insideFormat) {
            out.write("^XZ".getBytes());
        }
    }

    public void printBody(OutputStream out) throws IOException {
        CompressedBitmapOutputStreamZpl compressed = new CompressedBitmapOutputStreamZpl(out);
        getDitheredImage(this.pixels, compressed);
        // Without the flush, data still held by the compressing stream would not reach out.
        compressed.flush();
    }

    @Override
    public String getZplCode(boolean insideFormat) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(this.pixels.getWidth() * this.pixels.getHeight());
        this.writeTo(out, insideFormat);
        return new String(out.toByteArray());
    }

    public static void getDitheredImage(PixelImage image, OutputStream out) throws IOException {
        getDitheredImage(image.getWidth(), image.getHeight(), image, out);
    }

    protected static void getDitheredImage(int width, int height, PixelImage image, OutputStream out)
            throws IOException {

        // These row arrays are changed in place as diffused error is added to them.
        int[] row1 = image.getRow(0);
        int[] row2 = image.getRow(1);
        /*
         * A monochrome image requires one bit per pixel, eight pixels per byte.
         * If the width of the image is not a multiple of eight, the bits at the
         * end of each row are padding.
         */
        int widthBytes = (width / 8) + (width % 8 == 0 ? 0 : 1);
        // Width 10 gives 10 % 8 = 2, so padBits is 6; width 16 gives 0.
        int padBits = 8 - (width % 8);
        if (padBits == 8)
            padBits = 0;

        byte[] buffer = new byte[widthBytes];
        byte bit = 0;
        int bRow1;
        int bitBW;
        int error = 0, indexBuf;

        // Only the first row is converted here; later rows are converted as row2 while the current
        // row is scanned.
        for( int w = 0; w < width; w++ )
            row1[w] = convertByteToGrayscale(row1[w]);

        for( int i = 0; i < height; i++ ) {

            for (int s = 0; s < buffer.length; s++) {
                buffer[s] = 0x00;
            }

            indexBuf = bit = 0;
            for (int w = 0; w < width; w++) {
                // Each byte starts at 0x80, so the leftmost pixel of a group of eight lands in the
                // high bit.
                if (w % 8 == 0)
                    bit = (byte) 0x80;
                bRow1 = row1[w];
                indexBuf = w / 8;

                // Pixels at or above 128 set their bit, and error is what is left after rounding
                // to 0 or 255.
                bitBW = bRow1 < 0x80 ? 0x00 : 0xFF;
                buffer[indexBuf] |= (bit & bitBW);
                error = bRow1 - (bitBW & 0xFF);

                // Floyd-Steinberg error diffusion
                if (w < width - 1) {
                    // Error 100 spreads 43 right, 18 below-left, 31 below and 6 below-right, since
                    // integer division truncates.
                    row1[w + 1] += (7 * error) / 16;
                }
                if (w > 0 && i < height - 1) {
                    row2[w - 1] += (3 * error) / 16;
                }

                if (i < height - 1) {
                    if (w == 0)
                        row2[w] = convertByteToGrayscale(row2[w]);
                    row2[w] += 5 * error / 16;
                }
                if (i < height - 1 && w < width - 1) {
                    // The right-hand neighbour below is converted before its first error share;
                    // later shares land on already-converted values.
                    row2[w + 1] = convertByteToGrayscale(row2[w + 1]);
                    row2[w + 1] += error / 16;
                }

                bit = (byte) ((bit & 0x000000FF) >>> 1);// shift sin signo
            }
            /**
             * Set the padding bits of the last buffered byte to 1
             */
            buffer[indexBuf] |= 0xFF >>> (8 - padBits);
            out.write(buffer);
            row1 = row2;
            row2 = image.getRow(i + 2);
        }
    }

    public static int convertByteToGrayscale(int argb) {

        // Get the RGB values from the int pixel
        int r = (argb & 0x00FF0000) >>> 16;
        int g = (argb & 0x0000FF00) >>> 8;
        int b = (argb & 0x000000FF);

        // get total color
        int totalColor = (r * 30 + g * 59 + b * 11) / 100;

        if (totalColor > 255) {
            totalColor = 255;
        } else if (totalColor < 0) {
            totalColor = 0;
        }

        return totalColor;
    }

    public PixelImage image() {
        return pixels;
    }

}
