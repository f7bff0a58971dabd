package com.dalvitro.sdk.zpl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmap bytes as ZPL compressed ASCII hex. A bit set in the bytes is a light pixel, so each
 * byte is inverted before it becomes two hex digits; runs of one digit go out as count letters and
 * the digit, as ZplHexCompressed.compress writes them.
 */
public class CompressedBitmapOutputStreamZpl extends FilterOutputStream {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final StringBuilder run = new StringBuilder();
    private char digit;
    private int count;

    public CompressedBitmapOutputStreamZpl(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        int inverted = ~b & 0xFF;
        writeDigit(HEX[inverted >>> 4]);
        writeDigit(HEX[inverted & 0x0F]);
    }

    private void writeDigit(char c) throws IOException {
        if (count > 0 && c != digit) {
            writeRun();
        }
        digit = c;
        count++;
    }

    private void writeRun() throws IOException {
        run.setLength(0);
        ZplHexCompressed.appendRun(run, count, digit);
        out.write(run.toString().getBytes());
        count = 0;
    }

    /**
     * Writes the last run, so call it once all bytes are written.
     */
    @Override
    public void flush() throws IOException {
        if (count > 0) {
            writeRun();
        }
        out.flush();
    }
}
