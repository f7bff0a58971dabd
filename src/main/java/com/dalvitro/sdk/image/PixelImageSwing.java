/*
 * Implements PixelImage on top of a Swing BufferedImage, delegating pixel access and sizes to the
 * wrapped image. The file and stream constructors decode through ImageIO and pass the result to
 * the main constructor. newScale draws the image into a new buffer of the requested size and wraps
 * that buffer.
 */
package com.dalvitro.sdk.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class PixelImageSwing extends PixelImage {

    public final BufferedImage image;

    public PixelImageSwing(BufferedImage image) {
        // ImageIO.read returns null when no reader knows the format, and this constructor stores
        // that null as it is.
        this.image = image;
    }

    public PixelImageSwing(File path) throws IOException {
        this(ImageIO.read(path));
    }

    public PixelImageSwing(InputStream is) throws IOException {
        this(ImageIO.read(is));
    }

    public PixelImageSwing(int pixelMatrix[][]) {
        // Create bitmap
        int pixels[] = pixelMatrix[0];
        int cols = pixelMatrix[0].length;
        int rows = pixelMatrix.length;
        // The buffer is gray-only, so setRGB converts each colour to a gray level and the colour
        // information is lost.
        image = new BufferedImage(cols, rows, BufferedImage.TYPE_BYTE_GRAY);

        // Set pixel data
        for (int y = 0; y < pixelMatrix.length; y++) {
            pixels = pixelMatrix[y];
            for (int x = 0; x < pixels.length; x++) {
                int rgb = pixels[x];
                image.setRGB(x, y, rgb);
            }
        }
    }

    @Override
    public int getPixel(int x, int y) {
        return image.getRGB(x, y);
    }

    @Override
    public void setPixel(int x, int y, int rgb) {
        image.setRGB(x, y, rgb);
    }

    @Override
    public PixelImage newScale(int w, int h) {

        // A custom type (0) can't be built again, so such an image is scaled into ARGB.
        int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
        // BufferedImage throws IllegalArgumentException if w or h is zero or negative.
        BufferedImage dbi = new BufferedImage(w, h, type);
        Graphics2D g = dbi.createGraphics();
        // The image is stretched to exactly w by h pixels without keeping its aspect ratio.
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();

        return new PixelImageSwing(dbi);

    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public int getWidth() {
        return this.image.getWidth();
    }

}
