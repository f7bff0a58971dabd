/*
 * Checks the exact bytes ESCPos writes for each command group, capturing output in a byte array
 * stream that JUnit recreates for every test method.
 */
package com.dalvitro.sdk.escpos;

import static org.junit.Assert.assertArrayEquals;

import com.dalvitro.sdk.image.PixelImageSwing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ESCPosTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ESCPos escpos = new ESCPos(out);

    /**
     * Casts each int to a byte so values above 127, such as 0xC3, can be written as plain numbers.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void receiptIsInitializedPrintedBeepedAndCut() throws Exception {
        // Bold, alignment, feed and beep each take their argument as a raw byte after the command.
        escpos.init().setBold(true).setAlignment(ESCPos.Alignment.CENTER).println("Hi").feed(2).beep().cut();
        assertArrayEquals(bytes(0x1B, 0x40, 0x1B, 0x45, 1, 0x1B, 0x61, 1, 'H', 'i', 0x0A,
                0x1B, 0x64, 2, 0x1B, 0x42, 1, 2, 0x1D, 0x56, 0x41, 0), out.toByteArray());
    }

    @Test
    public void positionsAndSizesAreSplitIntoLowAndHighBytes() throws Exception {
        escpos.setAbsolutePrintPosition(300).setPrintArea(0, 1, 512, 300).setCharSize(2, 3)
                .setCharcode(ESCPos.Charcode.PC850).printf("%d", 7);
        // Each 16-bit value goes low byte first: 300 is 0x2C, 1 and 512 is 0, 2; setCharSize(2, 3)
        // packs (2-1)<<4 | (3-1) into 0x12.
        assertArrayEquals(bytes(0x1B, 0x24, 0x2C, 1, 0x1D, 0x57, 0, 0, 1, 0, 0, 2, 0x2C, 1,
                0x1D, 0x21, 0x12, 0x1B, 0x74, 2, '7'), out.toByteArray());
    }

    @Test
    public void fontsAndUtf8Text() throws Exception {
        escpos.setTextFont(ESCPos.TextFont.A).setTextFont(ESCPos.TextFont.B).utf8().print("é");
        assertArrayEquals(bytes(0x1B, 'M', 0, 0x1B, 'M', 1, 0x1C, '(', 'C', 2, 0, 48, 2, 0xC3, 0xA9), out.toByteArray());
    }

    @Test
    public void barcodeQrCodeAndPdf417() throws Exception {
        escpos.barcode("AB12", ESCPos.BarcodeType.CODE39, 80, 2).qrcode("hé").psdCode("é");
        // The length bytes after each 'k' count the data plus three: "hé" is three UTF-8 bytes, so
        // the QR store gives 6, and "é" gives 5 for the psdCode store.
        assertArrayEquals(bytes(
                0x1D, 'h', 80, 0x1D, 'w', 2, 0x1D, 'H', 2, 0x1D, 'f', 0, 0x1D, 'k', 69, 4, 'A', 'B', '1', '2',
                0x1D, '(', 'k', 4, 0, 49, 65, 50, 0, 0x1D, '(', 'k', 3, 0, 49, 67, 4,
                0x1D, '(', 'k', 3, 0, 49, 69, 49, 0x1D, '(', 'k', 6, 0, 49, 80, 48, 'h', 0xC3, 0xA9,
                0x1D, '(', 'k', 3, 0, 49, 81, 48,
                0x1D, '(', 'k', 3, 0, 48, 65, 0, 0x1D, '(', 'k', 3, 0, 48, 66, 0,
                0x1D, '(', 'k', 3, 0, 48, 67, 3, 0x1D, '(', 'k', 3, 0, 48, 68, 4,
                0x1D, '(', 'k', 4, 0, 48, 69, 48, 49, 0x1D, '(', 'k', 3, 0, 48, 70, 0,
                0x1D, '(', 'k', 5, 0, 48, 80, 48, 0xC3, 0xA9, 0x1D, '(', 'k', 3, 0, 48, 81, 48), out.toByteArray());
    }

    @Test
    public void imageIsSentAsRasterWithDarkPixelsSet() throws Exception {
        BufferedImage image = new BufferedImage(10, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 10; x++) {
            image.setRGB(x, 0, 0xFFFFFF);
            image.setRGB(x, 1, 0xFFFFFF);
        }
        image.setRGB(0, 0, 0x000000);
        image.setRGB(8, 0, 0x7F7F7F);
        image.setRGB(1, 1, 0x808080);
        image.setRGB(9, 1, 0x000000);
        escpos.image(new PixelImageSwing(image), ESCPos.Alignment.RIGHT);
        // Rows are (10+7)/8 = 2 bytes wide; grey 0x7F at x=8 counts as dark and sets 0x80 in the
        // second byte, grey 0x80 at (1,1) stays light, and black at x=9 sets 0x40.
        assertArrayEquals(bytes(0x1B, 0x61, 2, 0x1D, 0x76, 0x30, 0, 2, 0, 2, 0,
                0x80, 0x80, 0x00, 0x40), out.toByteArray());
    }
}
