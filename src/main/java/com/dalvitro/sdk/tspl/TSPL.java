/*
 * Builds TSPL label commands as text and writes them through a DataOutputStream onto any output
 * stream. Most methods format one command and pass it to writeLine, which appends CRLF. Nested
 * enums hold the literal fragments placed into commands, the shorter QR overloads fill in defaults
 * down to the full form, and downloadfile sends a header, raw bytes and a trailing CRLF. No method
 * here flushes.
 */
package com.dalvitro.sdk.tspl;

import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.utils.IOUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TSPL extends DataOutputStream {

    /**
     * Chooses between an " mm" suffix and bare numbers in setSize and setGap.
     */
    public static enum Units {
        /**
         * INCH
         */
        INCH,
        /**
         * MM
         */
        MM
    }

    /**
     * Each constant carries a whole command line, written as is by setRibbon.
     */
    public static enum Ribbon {
        /**
         * ON
         */
        ON("SET RIBBON ON"),
        /**
         * OFF
         */
        OFF("SET RIBBON OFF"),
        /**
         * INSIDE
         */
        INSIDE("SET RIBBON INSIDE"),
        /**
         * OUTSIDE
         */
        OUTSIDE("SET RIBBON OUTSIDE");

        public String value;

        Ribbon(String value) {
            this.value = value;
        }
    }

    /**
     * value is the angle in degrees written into TEXT, BARCODE and QRCODE.
     */
    public static enum Rotation {
        /**
         * _0
         */
        _0(0),
        /**
         * _90
         */
        _90(90),
        /**
         * _180
         */
        _180(180),
        /**
         * _270
         */
        _270(270);

        public int value;

        Rotation(int value) {
            this.value = value;
        }
    }

    /**
     * value is the type name placed in quotes in BARCODE, e.g. _EAN13_2 gives "EAN13+2".
     */
    public static enum BarcodeType {
        /**
         * _128
         */
        _128("128"),
        /**
         * _128M
         */
        _128M("128M"),
        /**
         * EAN128
         */
        _EAN128("EAN128"),
        /**
         * EAN128M
         */
        _EAN128M("EAN128M"),
        /**
         * _25
         */
        _25("25"),
        /**
         * _25C
         */
        _25C("25C"),
        /**
         * _25S
         */
        _25S("25S"),
        /**
         * _25I
         */
        _25I("25I"),
        /**
         * _39
         */
        _39("39"),
        /**
         * _39C
         */
        _39C("39C"),
        /**
         * _39S
         */
        _39S("39S"),
        /**
         * EAN13
         */
        _EAN13("EAN13"),
        /**
         * _EAN13_2
         */
        _EAN13_2("EAN13+2"),
        /**
         * EAN13_5
         */
        _EAN13_5("EAN13+5"),
        /**
         * EAN8
         */
        _EAN8("EAN8"),
        /**
         * EAN8_2
         */
        _EAN8_2("EAN8+2"),
        /**
         * EAN8_5
         */
        _EAN8_5("EAN8+5"),
        /**
         * CODA
         */
        _CODA("CODA"),
        /**
         * POST
         */
        _POST("POST"),
        /**
         * UPCA
         */
        _UPCA("UPCA"),
        /**
         * UPCA_2
         */
        _UPCA_2("UPCA+2"),
        /**
         * UPCA_5
         */
        _UPCA_5("UPCA+5"),
        /**
         * UPCE
         */
        _UPCE("UPCE"),
        /**
         * UPCE_2
         */
        _UPCE_2("UPCE+2"),
        /**
         * UPCE_5
         */
        _UPCE_5("UPCE+5"),
        /**
         * CPOST
         */
        _CPOST("CPOST"),
        /**
         * _MSI
         */
        _MSI("MSI"),
        /**
         * _MSIC
         */
        _MSIC("MSIC"),
        /**
         * _PLESSEY
         */
        _PLESSEY("PLESSEY"),
        /**
         * _ITF14
         */
        _ITF14("ITF14"),
        /**
         * _EAN14
         */
        _EAN14("EAN14"),
        /**
         * _11
         */
        _11("11"),
        /**
         * _TELEPEN
         */
        _TELEPEN("TELEPEN"),
        /**
         * _TELEPENN
         */
        _TELEPENN("TELEPENN"),
        /**
         * _PLANET
         */
        _PLANET("PLANET"),
        /**
         * _CODE49
         */
        _CODE49("CODE49"),
        /**
         * _DPI
         */
        _DPI("DPI"),
        /**
         * _DPL
         */
        _DPL("DPL");

        public String value;

        BarcodeType(String value) {
            this.value = value;
        }
    }

    /**
     * value is concatenated as a number, so CENTER puts 2 in the human-readable field.
     */
    public static enum BarcodeTxt {
        /**
         * OFF
         */
        OFF(0),
        /**
         * LEFT
         */
        LEFT(1),
        /**
         * CENTER
         */
        CENTER(2),
        /**
         * RIGHT
         */
        RIGHT(3);

        public byte value;

        BarcodeTxt(int value) {
            this.value = (byte) value;
        }
    }

    /**
     * value is the single letter written as the QRCODE error correction field.
     */
    public static enum QRErrorCorrectionLevel {
        /**
         * H
         */
        H("H"),
        /**
         * Q
         */
        Q("Q"),
        /**
         * M
         */
        M("M"),
        /**
         * L
         */
        L("L");

        public final String value;

        QRErrorCorrectionLevel(String value) {
            this.value = value;
        }
    }

    /**
     * AUTO writes A and MANUAL writes M in the QRCODE mode field.
     */
    public static enum QRMode {
        /**
         * AUTO
         */
        AUTO("A"),
        /**
         * MANUAL
         */
        MANUAL("M");

        public final String value;

        QRMode(String value) {
            this.value = value;
        }
    }

    /**
     * value is the model field of QRCODE, M1 or M2.
     */
    public static enum QRCodeModel {
        /**
         * Ordinary type
         */
        _1("M1"),
        /**
         * Reinforced type
         */
        _2("M2");

        public String value;

        QRCodeModel(String value) {
            this.value = value;
        }
    }

    /**
     * value is the mask field of QRCODE; the shorter overloads always pick S7.
     */
    public static enum QRCodeMask {
        /**
         * Mode S0
         */
        S0("S0"),
        /**
         * Mode S1
         */
        S1("S1"),
        /**
         * Mode S2
         */
        S2("S2"),
        /**
         * Mode S3
         */
        S3("S3"),
        /**
         * Mode S4
         */
        S4("S4"),
        /**
         * Mode S5
         */
        S5("S5"),
        /**
         * Mode S6
         */
        S6("S6"),
        /**
         * Mode S7
         */
        S7("S7"),
        /**
         * Mode S8
         */
        S8("S8");

        public String value;

        QRCodeMask(String value) {
            this.value = value;
        }
    }

    public TSPL(OutputStream output) {
        super(output);
    }

    public void setSize(String width, String height) throws IOException {
        // Both values are written verbatim, e.g. ("4", "3") gives SIZE 4, 3.
        this.writeLine("SIZE " + width + ", " + height);
    }

    public void setSize(float width, float height, Units units) throws IOException {
        // Floats print with Java's toString, so (50, 30, MM) writes SIZE 50.0 mm, 30.0 mm and INCH
        // writes SIZE 50.0, 30.0; a null unit writes nothing.
        if (units == Units.MM) this.setSize(width + " mm", height + " mm");
        else if (units == Units.INCH) this.setSize(width + "", height + "");
    }

    public void setSpeed(int speed) throws IOException {
        this.writeLine("SPEED " + speed);
    }

    public void setDensity(int density) throws IOException {
        this.writeLine("DENSITY " + density);
    }

    public void setGap(float first, float second, boolean sensor, Units units) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Example (3, 0, false, MM) writes GAP 3.0 mm, 0.0 mm, while INCH drops the units: GAP
        // 3.0, 0.0. With a null unit only the keyword is written.
        sb.append(sensor ? "BLINE " : "GAP ");
        if (units == Units.MM) {
            sb.append(first).append(" mm, ").append(second).append(" mm");
        } else if (units == Units.INCH) {
            sb.append(first).append(", ").append(second);
        }
        this.writeLine(sb.toString());
    }

    public void setGap(float first, float second, Units units) throws IOException {
        this.setGap(first, second, false, units);
    }

    public void setContinuous() throws IOException {
        // Writes GAP 0.0 mm, 0.0 mm, a zero gap.
        this.setGap(0, 0, Units.MM);
    }

    public void setRibbon(Ribbon ribbon) throws IOException {
        this.writeLine(ribbon.value);
    }

    public void setDirection(int first, int second) throws IOException {
        // No space after the comma: (1, 0) gives DIRECTION 1,0.
        this.writeLine("DIRECTION " + first + "," + second);
    }

    public void setReference(int x, int y) throws IOException {
        this.writeLine("REFERENCE " + x + "," + y);
    }

    public void setOffset(float offset) throws IOException {
        // The offset is always given in millimetres; there is no inch form.
        this.writeLine("OFFSET " + offset + " mm");
    }

    public void setCodepage(String codepage) throws IOException {
        this.writeLine("CODEPAGE " + codepage);
    }

    public void text(
            int x,
            int y,
            String font,
            Rotation rotation,
            int x_multiplication,
            int y_multiplication,
            String string)
            throws IOException {
        // Font and text are quoted and escaped, and rotation is written in degrees; for example
        // (10, 20, "3", _90, 1, 1, "Hi") writes TEXT 10, 20, "3", 90, 1, 1, "Hi".
        this.writeLine(
                "TEXT "
                        + x
                        + ", "
                        + y
                        + ", \""
                        + TSPL.escape(font)
                        + "\", "
                        + rotation.value
                        + ", "
                        + x_multiplication
                        + ", "
                        + y_multiplication
                        + ", \""
                        + TSPL.escape(string)
                        + "\"");
    }

    public void bar(int x, int y, int width, int height) throws IOException {
        this.writeLine("BAR " + x + ", " + y + ", " + width + ", " + height);
    }

    public void barcode(
            int x,
            int y,
            BarcodeType type,
            int height,
            BarcodeTxt human_readable,
            Rotation rotation,
            int narrow,
            int wide,
            String string)
            throws IOException {
        // Fields are joined with " ,". For example, (10, 20, _128, 100, LEFT, _0, 2, 2, "ABC")
        // writes BARCODE 10,20 ,"128" ,100 ,1 ,0 ,2 ,2 ,"ABC". The content is quoted without
        // escape, so it must not contain a double quote.
        this.writeLine(
                "BARCODE "
                        + x
                        + ","
                        + y
                        + " ,\""
                        + type.value
                        + "\" ,"
                        + height
                        + " ,"
                        + human_readable.value
                        + " ,"
                        + rotation.value
                        + " ,"
                        + narrow
                        + " ,"
                        + wide
                        + " ,\""
                        + string
                        + "\"");
    }

    public void qrcode(
            int x,
            int y,
            QRErrorCorrectionLevel ECC_level,
            int cell_width,
            QRMode mode,
            Rotation rotation,
            QRCodeModel model,
            QRCodeMask mask,
            String content)
            throws IOException {
        // Example (10, 10, M, 4, AUTO, _0, _2, S7, "abc") writes QRCODE 10, 10, M, 4, A, 0, M2,
        // S7, "abc"; only the content is escaped.
        this.writeLine(
                "QRCODE "
                        + x
                        + ", "
                        + y
                        + ", "
                        + ECC_level.value
                        + ", "
                        + cell_width
                        + ", "
                        + mode.value
                        + ", "
                        + rotation.value
                        + ", "
                        + model.value
                        + ", "
                        + mask.value
                        + ", \""
                        + TSPL.escape(content)
                        + "\"");
    }

    public void qrcode(
            int x,
            int y,
            QRErrorCorrectionLevel ECC_level,
            int cell_width,
            Rotation rotation,
            QRCodeModel model,
            String content)
            throws IOException {
        // Fixes the mode to AUTO and the mask to S7.
        this.qrcode(
                x,
                y,
                ECC_level,
                cell_width,
                QRMode.AUTO,
                rotation,
                model,
                QRCodeMask.S7,
                content);
    }

    /**
     * QR Code with error correction level M and model 2
     *
     * @param x
     * @param y
     * @param cell_width
     * @param rotation
     * @param data
     * @throws IOException
     */
    public void qrcode(int x, int y, int cell_width, Rotation rotation, String data)
            throws IOException {
        this.qrcode(x, y, QRErrorCorrectionLevel.M, cell_width, rotation, QRCodeModel._2, data);
    }

    public void qrcode(int x, int y, Rotation rotation, String data) throws IOException {
        // Defaults the cell width to 4, on top of level M and model 2 from the overload it calls.
        this.qrcode(x, y, 4, rotation, data);
    }

    public void downloadfile(String filename, File file) throws IOException {
        // The header declares the byte count up front, and the bytes that follow are raw, not
        // line-based; the filename is quoted without escape. Example: a 1024-byte file named
        // "logo.bmp" sends DOWNLOAD F,"logo.bmp",1024, then the data, then CRLF.
        writeBytes("DOWNLOAD F,\"" + filename + "\"," + file.length() + ",");
        // The declared length is read from the file before its contents, so both must agree for
        // the printer to take exactly that many bytes.
        this.write(IOUtils.readByteArray(file));
        writeBytes("\r\n");
        // Each download ends with PrinterSocket.delay(100L) before the next command can be
        // written.
        PrinterSocket.delay(100L);
    }

    public void downloadfile(String filename, byte[] data) throws IOException {
        // Same framing as the File variant, with the array's length as the count.
        writeBytes("DOWNLOAD F,\"" + filename + "\"," + data.length + ",");
        this.write(data);
        writeBytes("\r\n");
        PrinterSocket.delay(100L);
    }

    public void downloadfile(String filename, InputStream stream) throws IOException {
        try {
            // The size declared is stream.available() at this moment, so the stream must report
            // its whole remaining length, as a ByteArrayInputStream does, for the header to match
            // the data written.
            writeBytes("DOWNLOAD F,\"" + filename + "\"," + stream.available() + ",");
            this.write(IOUtils.readByteArray(stream));
            writeBytes("\r\n");
            PrinterSocket.delay(100L);
        } finally {
            // The stream is closed here even when a write fails, so the caller gives up ownership
            // of it.
            stream.close();
        }
    }

    public void putbmp(int x, int y, String filename) throws IOException {
        // The name is quoted without escape, so it must not contain a double quote.
        this.writeLine("PUTBMP " + x + ", " + y + ", \"" + filename + "\"");
    }

    public void copys(int quantity, int copy) throws IOException {
        // Both counts are written as given: (3, 2) gives PRINT 3, 2.
        this.writeLine("PRINT " + quantity + ", " + copy);
    }

    public void formfeed() throws IOException {
        this.writeLine("FORMFEED");
    }

    public void nobackfeed() throws IOException {
        this.writeLine("SET TEAR OFF");
    }

    public void cls() throws IOException {
        this.writeLine("CLS");
    }

    public static String escape(String value) {
        // Each double quote becomes \["], e.g. say "hi" becomes say \["]hi\["]; a null value
        // throws NullPointerException.
        return value.replace("\"", "\\[\"]");
    }

    public void writeLine(String cmd) throws IOException {
        // CRLF ends every command; writeBytes keeps only the low byte of each char, so code points
        // above 255 are not sent as written.
        this.writeBytes(cmd + "\r\n");
    }

    // ESC ! R (1B 21 52) : Printer - Restart
    public void restart() throws IOException {
        // No CRLF follows: the command is these three raw bytes, not a text line.
        byte[] message = {0x1b, 0x21, 0x52};
        this.write(message);
    }
}
