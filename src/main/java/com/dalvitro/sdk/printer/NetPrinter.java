/*
 * Sends printer data over a raw TCP socket: open connects with a timeout and keeps the socket's
 * streams, writeByte sends one byte at a time, and read takes only the bytes already buffered.
 * Port 9100 is used when none is given.
 */
package com.dalvitro.sdk.printer;

import com.dalvitro.sdk.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetPrinter extends PrinterSocket {

    public final InetSocketAddress socketAddress;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public NetPrinter(String ip) {
        this(ip, 9100);
    }

    public NetPrinter(String ip, int port) {
        this(new InetSocketAddress(ip, port));
    }

    public NetPrinter(InetSocketAddress socketAddress) {
        this.socketAddress = socketAddress;
    }

    public void open(long timeout) throws IOException {
        socket = new Socket();
        // The long timeout is cast to int for Socket.connect, where 0 means wait without limit.
        socket.connect(socketAddress, (int) timeout);
        out = socket.getOutputStream();
        in = socket.getInputStream();
    }

    public boolean isConnected() {
        // False before open; after that it reports whether the socket was ever connected.
        return socket != null && socket.isConnected();
    }

    public void close() {
        if (socket != null) {
            try {
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public String name() {
        // getHostName can trigger a reverse name lookup when the address was given as an IP
        // literal.
        return socketAddress.getHostName();
    }

    @Override
    public byte[] read() throws IOException {
        // Takes only what has arrived, since a printer keeps the connection open.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (in.available() > 0) {
            bytes.write(in.read());
        }
        // Empty when nothing has arrived yet.
        return bytes.toByteArray();
    }

    @Override
    public void writeByte(int i) throws IOException {
        out.write(i);
    }
}
