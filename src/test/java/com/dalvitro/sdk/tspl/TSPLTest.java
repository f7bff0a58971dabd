/*
 * Checks the text TSPL writes for label layout commands and for downloading files from a File,
 * byte array or stream, reading output as ISO-8859-1 so each byte maps to one character.
 */
package com.dalvitro.sdk.tspl;

import static org.junit.Assert.assertEquals;

import com.dalvitro.sdk.printer.FilePrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TSPLTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void labelCommands() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TSPL tspl = new TSPL(out);
        tspl.setSize(40, 30, TSPL.Units.MM);
        tspl.setGap(2, 0, TSPL.Units.MM);
        tspl.setDirection(1, 0);
        tspl.cls();
        tspl.text(10, 20, "3", TSPL.Rotation._0, 1, 1, "say \"hi\"");
        tspl.bar(10, 50, 200, 2);
        tspl.barcode(10, 60, TSPL.BarcodeType._128, 50, TSPL.BarcodeTxt.CENTER, TSPL.Rotation._0, 2, 2, "123");
        tspl.qrcode(200, 20, TSPL.Rotation._90, "abc");
        tspl.copys(1, 1);
        tspl.restart();
        // Sizes print as floats with units, quotes inside text become \["], the CENTER barcode
        // text becomes 2, and the QR rotation _90 becomes 90 among fixed defaults.
        assertEquals("SIZE 40.0 mm, 30.0 mm\r\nGAP 2.0 mm, 0.0 mm\r\nDIRECTION 1,0\r\nCLS\r\n"
                + "TEXT 10, 20, \"3\", 0, 1, 1, \"say \\[\"]hi\\[\"]\"\r\n"
                + "BAR 10, 50, 200, 2\r\n"
                + "BARCODE 10,60 ,\"128\" ,50 ,2 ,0 ,2 ,2 ,\"123\"\r\n"
                + "QRCODE 200, 20, M, 4, A, 90, M2, S7, \"abc\"\r\n"
                + "PRINT 1, 1\r\n\u001B!R", out.toString("ISO-8859-1"));
    }

    @Test
    public void filesAreDownloadedToAPrinterAndPlaced() throws Exception {
        File bmp = folder.newFile("a.bmp");
        Files.write(bmp.toPath(), new byte[] {1, 2, 3});
        // FilePrinter also takes a File; read() returns the file content written so far.
        FilePrinter printer = new FilePrinter(folder.newFile("out.prn"));
        printer.open(0);
        TSPL tspl = new TSPL(printer);
        tspl.downloadfile("a.bmp", bmp);
        tspl.downloadfile("b.bmp", new byte[] {4});
        tspl.downloadfile("c.bmp", new ByteArrayInputStream(new byte[] {5, 6}));
        tspl.putbmp(10, 20, "a.bmp");
        // Each download is DOWNLOAD F, the quoted name, the byte count and the raw bytes, whatever
        // source they came from; \1\2\3 are the bytes 1, 2 and 3.
        assertEquals("DOWNLOAD F,\"a.bmp\",3,\1\2\3\r\nDOWNLOAD F,\"b.bmp\",1,\4\r\n"
                + "DOWNLOAD F,\"c.bmp\",2,\5\6\r\nPUTBMP 10, 20, \"a.bmp\"\r\n",
                new String(printer.read(), "ISO-8859-1"));
        printer.close();
    }
}
