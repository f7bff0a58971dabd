/*
 * Wraps an output stream and turns each call into raw ESC/POS command bytes for a receipt printer.
 * Every method writes its bytes at once and returns this, so calls can be chained, as in
 * init().setBold(true).println("x").cut(). The class keeps no state of its own beyond the wrapped
 * stream, but the printer does, so a mode such as bold or alignment stays in force for all later
 * text until it is changed or init() resets it. Numbers wider than one byte are sent low byte
 * first. The QR and psdCode methods send their symbol settings first, then store the data, then
 * print it.
 */
package com.dalvitro.sdk.escpos;

import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.zpl.Zpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes pass straight through to the wrapped stream, so the caller decides when to flush or close
 * it.
 */
public class ESCPos extends DataOutputStream {

    /**
     * Control characters
     */
    public static final byte ESC = 0x1B;
    /**
     * ESC and GS open almost every command below. utf8() writes its own prefix byte as a literal
     * instead.
     */
    public static final byte GS = 0x1D;
    
    /**
     * Line feed
     */
    public static final byte[] LF = {0x0A};
    
    /**
     * Text underline modes
     */
    public static enum Underline {

        DEFAULT(0),
        SINGLE(1),
        DOUBLE(2);
        /**
         * The value is the parameter byte sent right after the command letter. The other enums
         * below use their value field the same way.
         */
        public byte value;

        Underline(int value) {
            this.value = (byte) value;
        }
    };
    
    /**
     * Text alignment modes
     */
    public static enum Alignment {

        LEFT(0),
        CENTER(1),
        RIGHT(2);
        public byte value;

        Alignment(int value) {
            this.value = (byte) value;
        }
    };
    
    /**
     * Text fonts supported
     */
    public static enum TextFont {

        A(0),
        B(1);
        public byte value;

        TextFont(int value) {
            this.value = (byte) value;
        }
    };
    
    /**
     * Code page codes
     *
     * This is printer specific - see manual for details.
     */
    public static enum Charcode {

        PC437(0),
        JIS(1),
        PC850(2),
        PC860(3),
        PC863(4),
        PC865(5),
        WEU(6),
        GREEK(7),
        HEBREW(8),
        PC1252(16),
        PC866(18),
        PC852(19),
        PC858(20),
        THAI42(21),
        THAI11(22),
        THAI13(23),
        THAI14(24),
        THAI16(25),
        THAI17(26),
        THAI18(27);
        /**
         * The numbers skip some codes, for example 9 to 15. Each number is passed unchanged to ESC
         * t as the printer's table number.
         */
        public byte value;

        Charcode(int value) {
            this.value = (byte) value;
        }
    };
    
    /**
     * QR code models
     */
    public static enum QRCodeModel {

        _1(49),
        _2(50);

        public byte value;

        QRCodeModel(int value) {
            this.value = (byte) value;
        }
    };
    
    /**
     * QR code error correction levels
     */
    public static enum QRErrorCorrectionLevel {

        L(48),
        M(49),
        Q(50),
        H(51);
        public byte value;

        QRErrorCorrectionLevel(int value) {
            this.value = (byte) value;
        }
    };
    
    /**
     * Bar code types
     */
    public static enum BarcodeType {

        UPCA(65),
        UPCE(66),
        EAN13(67),
        EAN8(68),
        CODE39(69),
        ITF(70),
        CODABAR(71),
        CODE93(72),
        CODE128(73);
        public byte value;

        BarcodeType(int value) {
            this.value = (byte) value;
        }
    };
    
    /**
     * Fonts for printing text alongside bar codes
     */
    public static enum BarcodeFont {

        A(0),
        B(1);
        public byte value;

        BarcodeFont(int value) {
            this.value = (byte) value;
        }
    };
    
    /**
     * Positions for printing text alongside bar codes
     */
    public static enum BarcodeTxt {

        OFF(0),
        ABV(1),
        BLW(2),
        BTH(3);
        public byte value;

        BarcodeTxt(int value) {
            this.value = (byte) value;
        }
    };

    public ESCPos(OutputStream out) {
        super(out);
    }

    /**
     * Initialize printer
     *
     * @throws java.io.IOException
     */
    public ESCPos init() throws IOException {
        // ESC @ clears modes left over from earlier jobs, such as bold, alignment or size, so call
        // it before any other setting.
        write(new byte[]{ESC, '@'});
        return this;
    }

    public ESCPos setUnderline(Underline val) throws IOException {
        write(new byte[]{ESC, (byte) '-', val.value});
        return this;
    }

    public ESCPos setBold(boolean bool) throws IOException {
        // The flag becomes the parameter byte, 1 for on and 0 for off.
        byte val = (byte) (bool ? 1 : 0);
        write(new byte[]{ESC, (byte) 'E', val});
        return this;
    }

    public ESCPos setDoubleStrike(boolean bool) throws IOException {
        byte val = (byte) (bool ? 1 : 0);
        write(new byte[]{ESC, (byte) 'G', val});
        return this;
    }

    public ESCPos setAlignment(Alignment val) throws IOException {
        write(new byte[]{ESC, (byte) 'a', val.value});
        return this;
    }

    public ESCPos setInverse(boolean bool) throws IOException {
        byte val = (byte) (bool ? 1 : 0);
        write(new byte[]{GS, (byte) 'B', val});
        return this;
    }

    /**
     * The parameter is a signed Java byte but the printer reads it as unsigned, so a spacing of
     * 200 must be passed as (byte) 200.
     */
    public ESCPos setLineSpacing(byte spacing) throws IOException {
        write(new byte[]{ESC, (byte) '3', spacing});
        return this;
    }

    public ESCPos feed(int feed) throws IOException {
        // Only the low 8 bits of feed are sent, so 300 is sent as 44.
        write(new byte[]{ESC, (byte) 'd', (byte) feed});
        return this;
    }

    public ESCPos setAbsolutePrintPosition(int position) throws IOException {

        // The position is split into two bytes, low first. For example, 300 gives low 44 and high
        // 1.
        byte low = (byte) (position % 256);
        byte high = (byte) (position / 256);
        write(new byte[]{ESC, (byte) '$', low, high});
        return this;
    }
    
    public ESCPos setPrintArea(int x, int y, int width, int height) throws IOException {
        // Each of the four values is split into a low/high byte pair, and the pairs are sent in
        // the order x, y, width, height.
        byte x1 = (byte) (x % 256);
        byte x2 = (byte) (x / 256);
        byte y1 = (byte) (y % 256);
        byte y2 = (byte) (y / 256);
        byte w1 = (byte) (width % 256);
        byte w2 = (byte) (width / 256);
        byte h1 = (byte) (height % 256);
        byte h2 = (byte) (height / 256);
        write(new byte[]{GS, (byte) 'W', x1, x2, y1, y2, w1, w2, h1, h2});
        return this;
    }

    public ESCPos setTextFont(TextFont font) throws IOException {
        write(new byte[]{ESC, (byte) 'M', font.value});
        return this;
    }

    public ESCPos setCharSize(int val) throws IOException {
        write(new byte[]{GS, (byte) '!', (byte) val});
        return this;
    }

    public ESCPos setCharSize(int widthMultiplier, int heightMultiplier) throws IOException {
        // The width goes in the upper nibble and the height in the lower one, each counted from 1.
        // For example, (2, 3) gives 16*1 + 2 = 18, which is 0x12.
        int c = 16 * (widthMultiplier - 1) + (heightMultiplier - 1);
        return setCharSize(c);
    }

    public ESCPos setFontSize(int fontWidth, int fontHeight) throws IOException {
        // Unlike the method above, these values are taken as the nibbles themselves, with 0
        // meaning normal size. So setFontSize(1, 1) sends 0x11, the same byte as setCharSize(2,
        // 2).
        int n = (fontWidth << 4) | fontHeight;
        write(new byte[]{GS, (byte) '!', (byte) n});
        return this;
    }

    public ESCPos setCharcode(Charcode val) throws IOException {
        write(new byte[]{ESC, (byte) 't', val.value});
        return this;
    }

    /**
     * Selects UTF-8 as the character encoding (FS ( C), the encoding print uses.
     */
    public ESCPos utf8() throws IOException {
        write(new byte[]{0x1C, '(', 'C', 2, 0, 48, 2});
        return this;
    }

    public ESCPos println() throws IOException {
        write(LF);
        return this;
    }

    public ESCPos println(String txt) throws IOException {
        // The text is written first and the line feed after it, so the feed ends the line that was
        // just printed.
        print(txt).println();

        return this;
    }

    public ESCPos print(String txt) throws IOException {
        // Text is always encoded as UTF-8, whatever setCharcode chose, so non-ASCII text prints
        // correctly only when the printer's encoding matches.
        write(txt.getBytes("UTF-8"));
        return this;
    }
    
    public ESCPos printf(String format, Object ...vars) throws IOException {
        // String.format uses the default locale, so number formatting, such as the decimal
        // separator, follows the device settings.
        return print(String.format(format, vars));
    }
    
    public ESCPos printfln(String format, Object ...vars) throws IOException {
        return println(String.format(format, vars));
     }

    public ESCPos beep() throws IOException {
        write(new byte[]{ESC, 'B', 1, 2});
        return this;
    }

    public ESCPos cut() throws IOException {
        write(new byte[]{GS, 'V', 65, 0});
        return this;
    }
    
    /**
     * Print QR Code
     * @param data
     * @param model
     * @param size
     * @param ec
     * @return
     * @throws IOException 
     */
    public ESCPos qrcode(String data, QRCodeModel model, int size, QRErrorCorrectionLevel ec) throws IOException {
        // These are the three settings steps, sent in this order: model, module size, then error
        // correction. Each uses the GS ( k form, whose two bytes after k count the bytes that
        // follow them.
        write(new byte[]{GS, '(', 'k', 4, 0, 49, 65, model.value, 0});
        write(new byte[]{GS, '(', 'k', 3, 0, 49, 67, (byte) size});
        write(new byte[]{GS, '(', 'k', 3, 0, 49, 69, ec.value});
 
        // send the data to QR CODE memory
        byte[] bytes = data.getBytes("UTF-8");
        // The count adds 3 for the bytes 0x31, 'P' and '0' that come before the data. For example,
        // 300 data bytes give 303, which is sent as n1 47 and n2 1.
        byte n1 = (byte)((bytes.length + 3) % 256);
        byte n2 = (byte)((bytes.length + 3) / 256);
        write(new byte[]{GS, '(', 'k', n1, n2, 0x31, 'P', '0'});
        write(bytes);
 
        // This prints the symbol stored in the step before, so it must come after the data has
        // been written.
        write(new byte[]{GS, '(', 'k', 3, 0, 49, 81, 48});
        return this;
    }
    
    public ESCPos qrcode(String data) throws IOException {
        // The defaults are model 2, module size 4 and error correction level M.
        return qrcode(data, QRCodeModel._2, 4, QRErrorCorrectionLevel.M);
    }
    
    /**
     * Print bar code
     * @param code
     * @param type
     * @param h
     * @param w
     * @param font
     * @param pos
     * @return
     * @throws IOException 
     */
    public ESCPos barcode(String code, BarcodeType type, int h, int w, BarcodeFont font, BarcodeTxt pos) throws IOException {
        // set height
        write(new byte[]{GS, 'h', (byte)h});
 
        // set width
        write(new byte[]{GS, 'w', (byte)w});
 
        // set text position
        write(new byte[]{GS, 'H', pos.value});
 
        // set font
        write(new byte[]{GS, 'f', font.value});
 
        // print bar code
        write(new byte[]{GS, 'k', type.value});
        if (type.value <= 6) {
            // Using method A
            write(code.getBytes("UTF-8"));
            write(0);
        } else {
            // Using method B
            byte[] bytes = code.getBytes("UTF-8");
            // DataOutputStream.write(int) sends only the low 8 bits, so the length prefix can
            // describe at most 255 bytes.
            write(bytes.length);
            write(bytes);
        }
        return this;
    }
 
    public ESCPos barcode(String code, BarcodeType type, int h, int w) throws IOException {
        // The defaults are font A, with the human-readable text printed below the bars.
        return barcode(code, type, h, w, BarcodeFont.A, BarcodeTxt.BLW);
    }
    
    /**
     * PSD/MSI code
     * @param data
     * @param type
     * @param h
     * @param w
     * @param cols
     * @param rows
     * @param error
     * @return
     * @throws IOException 
     */
    public ESCPos psdCode(String data, int type, int h, int w, int cols, int rows, int error) throws IOException {
        // The method sends six GS ( k settings in order: columns, rows, width, height, error
        // correction and system type. It then stores the data and finally prints it, and each
        // block's two length bytes count the bytes that follow them.
        write(GS);
        write((byte)0x28); // (
        write((byte)0x6B); // k
        write((byte)0x03);
        write((byte)0x00);
        write((byte)0x30);
        write((byte)0x41);
        write((byte)cols); // columns
                
        write(GS);
        write((byte)0x28); // (
        write((byte)0x6B); // k
        write((byte)0x03);
        write((byte)0x00);
        write((byte)0x30);
        write((byte)0x42);
        write((byte)rows); // rows
                
        write(GS);
        write((byte)0x28); // (
        write((byte)0x6B); // k
        write((byte)0x03);
        write((byte)0x00);
        write((byte)0x30);
        write((byte)0x43);
        write((byte)w); // width
                
        write(GS);
        write((byte)0x28); // (
        write((byte)0x6B); // k
        write((byte)0x03);
        write((byte)0x00);
        write((byte)0x30);
        write((byte)0x44);
        write((byte)h); // height
        
        write(GS);
        write((byte)0x28); // (
        write((byte)0x6B); // k
        // This block carries one more byte, 0x30, ahead of the level, which is why its length byte
        // is 4 rather than 3.
        write((byte)0x04);
        write((byte)0x00);
        write((byte)0x30);
        write((byte)0x45);
        write((byte)0x30);
        write((byte)error); // error correction
        
        // set barcode system
        write(GS);
        write((byte)0x28); // (
        write((byte)0x6B); // k
        write((byte)0x03);
        write((byte)0x00);
        write((byte)0x30);
        write((byte)0x46);
        write((byte)type);
        
        byte[] bytes = data.getBytes("UTF-8");
        // The count is computed as in qrcode. For example, 10 data bytes give 13, which is sent as
        // pL 13 and pH 0.
        int numberOfBytes = bytes.length + 3;
        int pL = (numberOfBytes & 0x00ff);
        int pH = (numberOfBytes & 0xff00) >> 8;
        write(GS);
        write((byte)0x28); // (
        write((byte)0x6B); // k
        write((byte)pL);
        write((byte)pH);
        write((byte)0x30);
        write((byte)0x50);
        write((byte)0x30);
        write(bytes);
        
        // This prints the stored symbol, so it has to follow the store block.
        write(GS);
        write((byte)0x28); // (
        write((byte)0x6B); // k
        write((byte)0x03);
        write((byte)0x00);
        write((byte)0x30);
        write((byte)0x51);
        write((byte)0x30);
        
        return this;
    }
    
    public ESCPos psdCode(String code) throws IOException {
        // The defaults are type 0, height 4, width 3, columns 0, rows 0 and error correction 49.
        return psdCode(code, /*type*/ 0, /*height*/ 4, /*width*/ 3,  /*cols*/ 0,  /*rows*/ 0,  /*errCorr*/ 49);
    }
    
    /**
     * Print image using ESC/POS raster bit image command
     */
    public ESCPos image(PixelImage img, Alignment align) throws IOException {
        // Alignment is set first so that it applies to the raster that follows.
        setAlignment(align);
        
        write(GS);
        write((byte)0x76); // v 
        write((byte)0x30); // 0
        write((byte)0x00); // mode
        // Both sizes are sent as low/high pairs. For example, 48 bytes per row gives xL 48 and xH
        // 0, and a height of 300 rows gives yL 44 and yH 1.
        int horizontalBytes = img.getHorizontalBytesOfRaster();
        int xL = 0x00FF & horizontalBytes;
        int xH = (0xFF00 & horizontalBytes)>>8;
        int verticalBits = img.getHeight();
        int yL = 0x00FF & verticalBits;
        int yH = (0xFF00 & verticalBits)>>8;
        write((byte)xL);
        write((byte)xH);
        write((byte)yL);
        write((byte)yH);

        byte data[] = img.getRasterBytes();
        // The printer reads exactly bytes-per-row times height bytes after the header, so the
        // raster array must be exactly that long.
        write(data, 0, data.length);
        return this;
    }
    
    /**
     * Replaces non-printable characters with their escaped hex code
     * @param str
     * @return 
     */
    public static String toPrintableString(String str) {
        // Characters that pass isPrintableChar are copied as they are. Every other character
        // becomes a backslash followed by Zpl.asciiToHex of that character.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!isPrintableChar(c)) {
                s.append("\\").append(Zpl.asciiToHex(c));
            } else {
                s.append(c);
            }
        }
        return s.toString();
    }

    /**
     * @param c
     * @return 
     */
    public static boolean isPrintableChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // A character counts as printable only if it is not an ISO control character, belongs to
        // some Unicode block, and is not in the Specials block. Unassigned code points have no
        // block, so they fail the test.
        return (!Character.isISOControl(c)) && (block != null) && (block != Character.UnicodeBlock.SPECIALS);
    }
    
}
