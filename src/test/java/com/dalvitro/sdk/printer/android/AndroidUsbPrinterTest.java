/*
 * Drives AndroidUsbPrinter through Robolectric's USB shadows: it fails with no device, fails
 * without permission, then finds a mocked device by path or ids, opens it, sends ZPL and bytes
 * over the shadow connection, sees later transfers fail and closes.
 */
package com.dalvitro.sdk.printer.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dalvitro.sdk.zpl.Zpl;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidUsbPrinterTest {

    private static final String PATH = "/dev/bus/usb/001/002";

    /** One test, since the printer keeps the first context's USB manager. */
    @Test
    public void printerIsFoundOpenedWrittenAndClosed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // No device is attached yet, so opening by vendor 1155 and product 22304 must throw.
            new AndroidUsbPrinter(context, 1155, 22304).open(0);
            fail("opened with no device attached");
        } catch (RuntimeException expected) {
        }

        // The mocked interface offers endpoints 0 and 1, and the device reports the path and ids
        // used below.
        UsbInterface iface = mock(UsbInterface.class);
        when(iface.getEndpoint(0)).thenReturn(mock(UsbEndpoint.class));
        when(iface.getEndpoint(1)).thenReturn(mock(UsbEndpoint.class));
        UsbDevice device = mock(UsbDevice.class);
        when(device.getDeviceName()).thenReturn(PATH);
        when(device.getVendorId()).thenReturn(1155);
        when(device.getProductId()).thenReturn(22304);
        when(device.getInterface(0)).thenReturn(iface);
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, false);
        try {
            // Attached with permission false, so open must fail with an IOException.
            new AndroidUsbPrinter(context, PATH).open(1000);
            fail("opened without the user's permission");
        } catch (IOException expected) {
        }
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);

        assertSame(device, AndroidUsbPrinter.devices(context).get(PATH));
        assertSame(device, AndroidUsbPrinter.device(context, 1155, 22304));
        assertNull(AndroidUsbPrinter.device(context, 1, 2));
        // With ids 1, 2 matching nothing, deviceOrAny still returns the only attached device.
        assertSame(device, AndroidUsbPrinter.deviceOrAny(context, 1, 2));
        PendingIntent permission = AndroidUsbPrinter.permissionIntent(context);
        assertTrue(shadowOf(permission).isBroadcast());

        // The ids can be given as strings; name() later returning PATH shows this printer found
        // the mocked device.
        AndroidUsbPrinter printer = new AndroidUsbPrinter(context, "1155", "22304");
        assertSame(device, new AndroidUsbPrinter(context, PATH).device);
        printer.open(0);
        assertTrue(printer.isConnected());
        new Zpl(printer).start();
        printer.write('!');
        // Six bytes: "^XA\r\n" from Zpl.start plus the '!'.
        byte[] sent = new byte[6];
        // A Runnable cannot throw IOException, so it is wrapped; if the read fails the thread
        // dies, sent keeps its zeros and the check below fails instead.
        Thread reader = new Thread(() -> {
            try {
                shadowOf(printer.mPipe.conn).readOutgoingData(sent);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        reader.start();
        // join makes sure sent is filled before it is compared.
        reader.join();
        assertArrayEquals("^XA\r\n!".getBytes(), sent);
        // With the reading end gone, each bulk transfer fails.
        try {
            printer.write('!');
            fail("a failed transfer was taken as written");
        } catch (IOException expected) {
        }
        try {
            printer.write("^XZ".getBytes());
            fail("a failed transfer was taken as written");
        } catch (IOException expected) {
        }
        // name() gives the device path even though this printer was built from ids.
        assertEquals(PATH, printer.name());
        printer.close();
        assertFalse(printer.isConnected());
    }
}
