package com.dalvitro.sdk.printer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A printer connection: the command writers wrap it as their output stream.
 */
public abstract class PrinterSocket extends OutputStream {

    public abstract void open(long timeout) throws IOException;

    public abstract boolean isConnected() throws IOException;

    public abstract String name();

    /**
     * What the printer has sent back.
     */
    public abstract byte[] read() throws IOException;

    public abstract void writeByte(int value) throws IOException;

    @Override
    public void write(int b) throws IOException {
        writeByte(b);
    }

    /**
     * Gives the printer time to take a command in; an interrupt ends the wait early.
     */
    public static void delay(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
