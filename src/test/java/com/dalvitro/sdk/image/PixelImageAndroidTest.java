/*
 * Runs under Robolectric so android.graphics.Bitmap works on the JVM, and checks that
 * PixelImageAndroid decodes a PNG from a stream or file, scales it, packs it into ESC/POS raster
 * bytes and builds images from an int matrix.
 */
package com.dalvitro.sdk.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.dalvitro.sdk.escpos.ESCPos;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PixelImageAndroidTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pngIsDecodedScaledAndPrinted() throws Exception {
        BufferedImage png = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        png.setRGB(1, 0, 0xFFFFFF);
        png.setRGB(2, 1, 0xFF0000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        File file = folder.newFile("dot.png");
        Files.write(file.toPath(), bytes.toByteArray());

        PixelImageAndroid image = new PixelImageAndroid(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(0xFFFF0000, image.getPixel(2, 1));
        assertEquals(0xFFFFFFFF, new PixelImageAndroid(file).getPixel(1, 0));
        PixelImage scaled = image.newScale(6, 4);
        assertEquals(6, scaled.getWidth());
        assertEquals(4, scaled.getHeight());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ESCPos(out).image(image, ESCPos.Alignment.LEFT);
        // Width 3 fits in one byte per row; row 0 (black, white, black) is 0xA0 and row 1 is 0xE0,
        // so the red pixel counts as dark here.
        assertArrayEquals(new byte[] {0x1B, 0x61, 0, 0x1D, 0x76, 0x30, 0, 1, 0, 2, 0, (byte) 0xA0, (byte) 0xE0},
                out.toByteArray());

        Bitmap binary = image.toBinary(image.bitmap);
        // toBinary is expected to turn the same red pixel white, unlike the raster bytes.
        assertEquals(0xFFFFFFFF, binary.getPixel(2, 1));
        assertEquals(0xFF000000, binary.getPixel(0, 1));
        int b = 0xFF000000, w = 0xFFFFFFFF;
        // The outer array is rows: matrix[1][0] is white, read back as getPixel(0, 1).
        PixelImageAndroid matrix = new PixelImageAndroid(new int[][] {{b, w, b}, {w, b, w}});
        assertEquals(3, matrix.getWidth());
        assertEquals(w, matrix.getPixel(0, 1));
    }
}
