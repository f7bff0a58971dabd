/*
 * Exercises FilePrinter against a temporary file and NetPrinter against a loopback ServerSocket,
 * covering open, write, read back, name and close, plus a failed connect.
 */
package com.dalvitro.sdk.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrinterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filePrinterWritesAndReadsBack() throws Exception {
        File file = new File(folder.getRoot(), "receipt.prn");
        FilePrinter printer = new FilePrinter(file.getPath());
        printer.open(0);
        assertTrue(printer.isConnected());
        printer.write(new byte[] {'a', 'b'});
        printer.write('c');
        // read() on a FilePrinter returns all bytes written so far, before close.
        assertArrayEquals(new byte[] {'a', 'b', 'c'}, printer.read());
        assertEquals(file.toString(), printer.name());
        printer.close();
        assertFalse(printer.isConnected());
        // Closing leaves the three bytes in the file.
        assertEquals(3, file.length());
    }

    @Test(timeout = 10000)
    public void netPrinterTalksToAListener() throws Exception {
        // Port 0 lets the system choose a free port; the backlog of 1 lets open connect before
        // accept is called.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetPrinter printer = new NetPrinter("localhost", listener.getLocalPort());
            printer.open(2000);
            try (Socket client = listener.accept()) {
                assertTrue(printer.isConnected());
                assertEquals("localhost", printer.name());
                printer.write(new byte[] {0x1B, 0x40, 'x'});
                byte[] data = new byte[3];
                // readFully blocks until all three bytes arrive, under the 10 second test timeout.
                new DataInputStream(client.getInputStream()).readFully(data);
                assertArrayEquals(new byte[] {0x1B, 0x40, 'x'}, data);
                // The printer answers and keeps the connection open, as printers do.
                client.getOutputStream().write(new byte[] {0x12, 0x34});
                // Gives the reply time to arrive, since read is expected to return what has been
                // received by then.
                PrinterSocket.delay(200);
                assertArrayEquals(new byte[] {0x12, 0x34}, printer.read());
            }
            printer.close();
        }
    }

    @Test(expected = IOException.class)
    public void netPrinterOpenOnAClosedPortThrows() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Binding then closing frees the port, so nothing listens on it when open is tried.
            port = closed.getLocalPort();
        }
        new NetPrinter("localhost", port).open(2000);
    }
}
