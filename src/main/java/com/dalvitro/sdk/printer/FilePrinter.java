/*
 * Treats a local file as a printer: open truncates the file for writing and opens a second stream
 * that reads it from the start, writeByte sends each byte through the output stream, and read
 * copies what the input stream yields into a new array. A boolean flag, set by open and cleared by
 * close, is the only connection state.
 */
package com.dalvitro.sdk.printer;

import com.dalvitro.sdk.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilePrinter extends PrinterSocket {

    boolean isConnected;
    final File file;

    FileOutputStream outputStream;
    FileInputStream inputStream;

    public FilePrinter(File file) {
        this.file = file;
    }

    public FilePrinter(String filename) {
        this(new File(filename));
    }

    @Override
    public void open(long timeout) throws IOException {
        // Output is opened before input, so the input stream starts on the already truncated file.
        this.outputStream = new FileOutputStream(file);
        this.inputStream = new FileInputStream(file);
        isConnected = true;
    }

    @Override
    public boolean isConnected() throws IOException {
        return isConnected;
    }

    @Override
    public void close() {
        IOUtils.closeQuietly(outputStream);
        IOUtils.closeQuietly(inputStream);
        this.isConnected = false;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String name() {
        return file.toString();
    }

    @Override
    public byte[] read() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IOUtils.copy(inputStream, bytes);
        return bytes.toByteArray();
    }

    @Override
    public void writeByte(int value) throws IOException {
        outputStream.write(value);
    }
}
