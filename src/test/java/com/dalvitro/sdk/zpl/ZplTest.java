package com.dalvitro.sdk.zpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvitro.sdk.escpos.ESCPos;
import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.image.PixelImageSwing;
import com.dalvitro.sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class ZplTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Zpl zpl = new Zpl(out);

    @Test
    public void labelCommands() throws Exception {
        zpl.start();
        zpl.setSizeMM(50, 30);
        zpl.setGapMM(3);
        zpl.setOperationMode(Zpl.OperationMode.PEEL_OFF_SELECT);
        zpl.text(10, 10, Zpl.Font.ZERO, 30, 30, "A-1");
        zpl.textBlock(10, 50, Zpl.Font.A, 20, 20, "Hello world", 200, 2, Zpl.Alignment.CENTER);
        zpl.rectangle(5, 5, 100, 50, 2);
        zpl.barcode128(20, 100, 50, Zpl.BarcodeTxt.YES, Zpl.Rotation.NORMAL, 2, "12345");
        zpl.copys(2);
        zpl.end();
        assertEquals("^XA\r\n^PW399\r\n^LL239\r\n^MNY,23\r\n^MMP,Y\r\n"
                + "^FO10,10\r\n^A0N,30,30\r\n^FH\\^FDA\\2D1^FS\r\n"
                + "^FO10,50\r\n^AAN,20,20\r\n^FB200,2,1,C,0\r\n^FH\\^FDHello world^FS\r\n"
                + "^FO5,5\r\n^GB100,50,2^FS\r\n"
                + "^FO20,100\r\n^BY2\r\n^BCN,50,Y,N,N\r\n^FH\\^FD12345^FS\r\n"
                + "^PQ2,0,1,Y\r\n^XZ\r\n\r\n", out.toString("UTF-8"));
    }

    @Test
    public void plainFieldsAndOffsets() throws Exception {
        zpl.autoFormatHex = false;
        zpl.setSumX(5);
        zpl.setSumY(7);
        zpl.setTrackingMode(Zpl.TrackingMode.CONTINUOUS, 24);
        zpl.text(10, 10, "A-1");
        zpl.barcode39(0, 0, 2, 3, 40, "AB");
        assertEquals("^MNN\r\n^FO15,17\r\n^FDA-1^FS\r\n^FO5,7\r\n^BY2,3,40\r\n^B3\r\n^FDAB^FS\r\n",
                out.toString("UTF-8"));
    }

    @Test
    public void qrCode() throws Exception {
        zpl.qrcode(10, 200, "x-1");
        zpl.qrcode(0, 0, Zpl.QRCodeModel._1, 5, Zpl.QRErrorCorrectionLevel.H, "A B");
        zpl.autoFormatHex = false;
        zpl.qrcode(0, 0, Zpl.QRCodeModel._2, 3, Zpl.QRErrorCorrectionLevel.L, "x-1", "M");
        assertEquals("^FO10,200^BQN,2,4\r\n^FH\\^FDMA,x\\2D1^FS\r\n"
                + "^FO0,0^BQN,1,5\r\n^FH\\^FDHA,A B^FS\r\n"
                + "^FO0,0^BQN,2,3\r\n^FDLM,x-1^FS\r\n", out.toString("UTF-8"));
    }

    /** One black-and-white image, 10 x 3: a dot is a set bit, and each row is padded to 2 bytes. */
    @Test
    public void imagesGiveTheSameBitsInEveryEncoding() throws Exception {
        int b = 0xFF000000, w = 0xFFFFFFFF;
        PixelImage image = new PixelImageSwing(new int[][] {
                {b, w, b, w, b, w, b, w, b, b}, {w, w, w, w, w, w, w, w, w, w}, {b, b, b, b, b, b, b, b, b, b}});
        String bits = "1010101011000000\n0000000000000000\n1111111111000000\n";

        String plain = new ZplHexGraphics(image).setCompressHex(false).getZplCode(false);
        assertEquals("^XA^GFA,6,6,2,AAC0\n0000\nFFC0\n^XZ", plain);
        assertEquals(bits, ZplHexGraphics.rasterBytesHexToBinary(plain.substring(14, plain.length() - 3)).toString());

        String compressed = new ZplHexGraphics(image).getZplCode(true);
        assertTrue(compressed.startsWith("^GFA,6,6,2,"));
        assertEquals(bits, ZplHexGraphics.rasterBytesHexToBinary(ZplHexCompressed.unCompress(2, compressed.substring(11))).toString());

        String dithered = new ZplDitheredGraphics(image).getZplCode(false);
        assertTrue(dithered.startsWith("^XA^GFA,6,6,2,") && dithered.endsWith("^XZ"));
        assertEquals(bits, ZplHexGraphics.rasterBytesHexToBinary(
                ZplHexCompressed.unCompress(2, dithered.substring(14, dithered.length() - 3))).toString());

        zpl.start();
        zpl.image(new ZplHexGraphics(image));
        zpl.end();
        assertEquals("^XA\r\n" + compressed + "^XZ\r\n\r\n", out.toString("UTF-8"));
    }

    @Test
    public void ditheredRunsOverTheLargestCountAddUp() throws Exception {
        CompressedBitmapOutputStreamZpl compressed = new CompressedBitmapOutputStreamZpl(out);
        byte[] light = new byte[200];
        Arrays.fill(light, (byte) 0xFF);
        compressed.write(light);
        compressed.flush();
        assertEquals("yg0", out.toString("UTF-8"));
        assertEquals(new String(new char[400]).replace('\0', '0') + "\n", ZplHexCompressed.unCompress(200, "yg0").toString());
    }

    @Test
    public void hexCompressionRoundTrips() {
        String zeros22 = "0000000000000000000000";
        String hex = "000000000000000000000000\nFFFFFFFFFFFFFFFFFFFFFFFF\nA" + zeros22 + "B\nA" + zeros22 + "B\n";
        String compressed = ZplHexCompressed.compress(12, hex);
        assertEquals(",!GAgH0GB:", compressed);
        assertEquals(hex, ZplHexCompressed.unCompress(12, compressed).toString());

        String longRuns = "0".repeat(450) + "A".repeat(50) + "\n" + "1".repeat(500) + "\n";
        compressed = ZplHexCompressed.compress(250, longRuns);
        assertEquals("yiP0hPAyl1", compressed);
        assertEquals(longRuns, ZplHexCompressed.unCompress(250, compressed).toString());
    }

    @Test
    public void textHelpers() {
        assertArrayEquals(new String[] {"a", "b,c"}, Zpl.paramsOf("a,b,c", 2));
        assertArrayEquals(new String[] {"a", "b", null}, Zpl.paramsOf("a,b", 3));
        assertEquals("a\r\nb\r\nc", Zpl.crlf("a\r\nb\nc\r"));
        assertEquals("1,2", Zpl.cleanParam(" 1, 2\r\n"));
        assertEquals("", Zpl.cleanParam(null));
        assertEquals("é\\2D\\0A\\E2\\82\\AC", zpl.formatField("é-\n€"));
        assertEquals("a\\01b", ESCPos.toPrintableString("a\u0001b"));
        String[] letters = {"a", "b", "c", "d"};
        Utils.reverse(letters, 1, 9);
        assertArrayEquals(new String[] {"a", "d", "c", "b"}, letters);
        assertEquals("a,null,b", Utils.join(Arrays.asList("a", null, "b"), ","));
        assertTrue(Utils.isEmpty(null) && Utils.isEmpty("") && !Utils.isEmpty(" "));
    }
}
