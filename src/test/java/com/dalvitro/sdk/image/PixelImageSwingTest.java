/*
 * Checks that PixelImageSwing reads a PNG from a file or stream with full alpha added, scales it
 * and copes with a grey image that carries alpha.
 */
package com.dalvitro.sdk.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PixelImageSwingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pngFromFileAndStreamIsReadAndScaled() throws Exception {
        BufferedImage png = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        png.setRGB(1, 0, 0xFFFFFF);
        png.setRGB(2, 1, 0xFF0000);
        File file = folder.newFile("dot.png");
        ImageIO.write(png, "png", file);

        PixelImage fromFile = new PixelImageSwing(file);
        assertEquals(0xFFFFFFFF, fromFile.getPixel(1, 0));
        try (InputStream in = new FileInputStream(file)) {
            PixelImage fromStream = new PixelImageSwing(in);
            assertEquals(0xFFFF0000, fromStream.getPixel(2, 1));
            PixelImage scaled = fromStream.newScale(6, 4);
            assertEquals(6, scaled.getWidth());
            assertEquals(4, scaled.getHeight());
            // Scaling 3 x 2 to 6 x 4 doubles each pixel: (3,1) comes from white (1,0), (5,3) from
            // red (2,1), and (0,0) from the unset black corner.
            assertEquals(0xFFFFFFFF, scaled.getPixel(3, 1));
            assertEquals(0xFFFF0000, scaled.getPixel(5, 3));
            assertEquals(0xFF000000, scaled.getPixel(0, 0));
        }

        File grayAlpha = folder.newFile("gray-alpha.png");
        // The four-argument createGrayscale gives an 8-bit grey image with an alpha channel; only
        // the scaled width is checked.
        ImageIO.write(ImageTypeSpecifier.createGrayscale(8, DataBuffer.TYPE_BYTE, false, false).createBufferedImage(3, 2),
                "png", grayAlpha);
        assertEquals(6, new PixelImageSwing(grayAlpha).newScale(6, 4).getWidth());
    }
}
