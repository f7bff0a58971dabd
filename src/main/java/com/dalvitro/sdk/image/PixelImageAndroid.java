/*
 * Implements PixelImage on top of an Android Bitmap, so the shared image code can read and write
 * pixels, sizes and scaled copies from it. Each constructor leaves the final bitmap field set or
 * throws, and every accessor delegates to that bitmap. toBinary is separate from this: it works on
 * whatever bitmap it is given and returns a new copy set to pure black and white.
 */
package com.dalvitro.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PixelImageAndroid extends PixelImage {

    public final Bitmap bitmap;

    public PixelImageAndroid(Bitmap b) {
        if (null == b) {
            throw new IllegalArgumentException("bitmap arg cannot be null");
        }
        this.bitmap = b;
    }

    public PixelImageAndroid(File path) throws IOException {
        if (null == path) {
            throw new IllegalArgumentException("image path arg cannot be null");
        }
        // BitmapFactory returns null when it cannot decode the file, and that is turned into an
        // IOException here.
        bitmap = BitmapFactory.decodeFile(path.toString());
        if (null == bitmap) {
            throw new IOException("unknown image type");
        }
    }

    public PixelImageAndroid(InputStream is) throws IOException {
        // A null stream is not checked here; only a failed decode is reported.
        bitmap = BitmapFactory.decodeStream(is);
        if (null == bitmap) {
            throw new IOException("unknown image type");
        }
    }

    public PixelImageAndroid(int pixelMatrix[][]) {
        // Create bitmap
        int pixels[] = pixelMatrix[0];
        // The width comes from the first row, so an empty matrix fails here, and no row may be
        // longer than the first one.
        int cols = pixelMatrix[0].length;
        int rows = pixelMatrix.length;
        bitmap = Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888);

        // Set pixel data
        for (int y = 0; y < pixelMatrix.length; y++) {
            pixels = pixelMatrix[y];
            for (int x = 0; x < pixels.length; x++) {
                int rgb = pixels[x];
                bitmap.setPixel(x, y, rgb);
            }
        }
    }

    @Override
    public int getPixel(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    @Override
    public void setPixel(int x, int y, int rgb) {
        bitmap.setPixel(x, y, rgb);
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public PixelImage newScale(int w, int h) {

        // A non-positive size returns this same instance rather than a copy.
        if (w <= 0 || h <= 0) {
            return this;
        }
        // Passing true enables filtering while the bitmap is scaled.
        Bitmap b = Bitmap.createScaledBitmap(bitmap, w, h, true);
        return new PixelImageAndroid(b);
    }

    public Bitmap toBinary(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        // mutable copy, so that pixels can be set
        Bitmap bmpBinary = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);

        // The test reads only the red channel. Red below 127 becomes opaque black and anything
        // else opaque white, so red 126 turns black while 127 turns white.
        int threshold = 127;

        for (int xx = 0; xx < width; ++xx) {
            for (int yy = 0; yy < height; ++yy) {
                int pixel = bmpOriginal.getPixel(xx, yy);
                int gray = Color.red(pixel);
                if (gray < threshold) {
                    bmpBinary.setPixel(xx, yy, 0xFF000000);
                } else{
                    bmpBinary.setPixel(xx, yy, 0xFFFFFFFF);
                }
            }
        }

        return bmpBinary;
    }

}
