/*
 * Stand-in for a raw TCP printer (a device that can't be had here): it accepts one connection on
 * PORT, saves every byte it receives to FILE and exits when the sender closes.
 * Run as: java stubs/RawPrinter.java PORT FILE
 */

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class RawPrinter {

    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
                Socket client = server.accept();
                InputStream in = client.getInputStream();
                OutputStream file = new FileOutputStream(args[1])) {
            in.transferTo(file);
        }
    }
}
