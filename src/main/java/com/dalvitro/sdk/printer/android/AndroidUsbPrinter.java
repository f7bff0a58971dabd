/*
 * Sends print data to a USB device on Android. A constructor finds the device by vendor and
 * product id or by device-list key, falling back to another attached device; open then waits for
 * the user's USB permission, opens interface 0 through AndroidUsb and sets a 2000 ms bulk timeout,
 * and writes go out as bulk transfers on that pipe. Reads always return nothing, and one cached
 * UsbManager serves every instance.
 */
package com.dalvitro.sdk.printer.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AndroidUsbPrinter extends PrinterSocket {

    public final Context context;
    public final UsbDevice device;

    AndroidUsb.Pipe mPipe;

    /**
     * @param context context
     * @param vid Vendor id
     * @param pid Product id
     */
    public AndroidUsbPrinter(Context context, int vid, int pid) {
        this.context = context;
        this.device = deviceOrAny(context, vid, pid);
    }

    public AndroidUsbPrinter(Context context, String vid, String pid) {
        // Integer.parseInt reads the ids as decimal, so "1155" parses but a hex form such as
        // "0x483" throws NumberFormatException.
        this(context, Integer.parseInt(vid), Integer.parseInt(pid));
    }

    public AndroidUsbPrinter(Context context, String path) {
        this.context = context;
        // path is compared with the keys of UsbManager.getDeviceList, which are device names.
        this.device = deviceOrAny(context, path);
    }

    /** The singleton USB manager instance. */
    private static UsbManager usbManagerCache;
    private static final String ACTION_USB_PERMISSION = "tprinter.printer.android.USB_PERMISSION";

    public static UsbManager usbManager(Context context) {
        // The first context passed fills the cache; later calls reuse that manager whatever
        // context they pass.
        if (usbManagerCache == null) {
            usbManagerCache = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        return usbManagerCache;
    }

    /** Get name and USBDevice */
    public static HashMap<String, UsbDevice> devices(Context context) {
        return usbManager(context).getDeviceList();
    }

    /** Get device in Devices */
    public static UsbDevice device(Context context, int vid, int pid) {
        // Returns null when no attached device has both ids.
        Collection<UsbDevice> connectedDevices = devices(context).values();
        for (UsbDevice device : connectedDevices) {
            if (device.getVendorId() == vid && device.getProductId() == pid) {
                return device;
            }
        }
        return null;
    }

    /**
     * Find Device in connectedDevices
     *
     * @param context context
     * @param path If the path is found, return the corresponding device
     * @return When the path can be found, return device, else return any of the devices
     */
    public static UsbDevice deviceOrAny(Context context, String path) {
        UsbDevice device = null;
        HashMap<String, UsbDevice> connectedDevices = devices(context);
        // HashMap iteration order is unspecified, so when nothing matches, the device returned is
        // whichever entry came last, and it is null only when no device is attached.
        for (Map.Entry<String, UsbDevice> entry : connectedDevices.entrySet()) {
            String key = entry.getKey();
            device = entry.getValue();
            if (key.equals(path)) {
                return device;
            }
        }
        return device;
    }

    public static UsbDevice deviceOrAny(Context context, int vid, int pid) {
        UsbDevice device = null;
        HashMap<String, UsbDevice> connectedDevices = devices(context);
        // Same fallback as the path variant: a match on both ids wins, otherwise the last entry
        // iterated, or null with an empty list.
        for (Map.Entry<String, UsbDevice> entry : connectedDevices.entrySet()) {
            device = entry.getValue();
            if (device.getVendorId() == vid && device.getProductId() == pid) {
                return device;
            }
        }
        return device;
    }

    public static PendingIntent permissionIntent(Context context) {
        // From API 23 the intent is marked immutable; older releases get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getBroadcast(
                    context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        }
    }

    @Override
    public String name() {
        return device == null ? null : device.getDeviceName();
    }

    @Override
    public void open(long timeout) throws IOException {
        // An unchecked exception, not an IOException, so callers catching only IOException will
        // not see it.
        if (device == null) throw new RuntimeException("No USB device detected");

        UsbManager usbManager = usbManager(context);
        if (!usbManager.hasPermission(device)) {
            PendingIntent permissionIntent = permissionIntent(context);
            int count = 0;
            // Blocks the calling thread until the user grants permission, asking again every 500
            // ms. Fails once timeout ms have passed (no limit when it is 0) or on an interrupt.
            while (!usbManager.hasPermission(device)) {
                // Worked case: timeout 1200 passes the checks at 0, 500 and 1000 ms, then throws
                // at count 3 (1500 >= 1200), after three requests and about 1.5 s of waiting.
                if (timeout > 0 && count * 500L >= timeout) {
                    throw new IOException("USB permission not granted");
                }
                usbManager.requestPermission(device, permissionIntent);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before turning the interrupt into an
                    // InterruptedIOException.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Interrupted waiting for USB permission");
                }
                count++;
            }
        }

        AndroidUsb usb = new AndroidUsb(usbManager, device);
        // Claims interface 0, using its first two endpoints as output and input.
        AndroidUsb.Pipe pipe = usb.open();
        // Each bulk write waits at most 2000 ms.
        pipe.timeout = 2000;
        mPipe = pipe;
    }

    @Override
    public boolean isConnected() throws IOException {
        // True from a successful open until close; it does not probe the device.
        return mPipe != null;
    }

    @Override
    public void close() {
        if (mPipe != null) {
            mPipe.close();
            // Clearing the field makes a second close do nothing and isConnected return false.
            mPipe = null;
        }
    }

    @Override
    public byte[] read() throws IOException {
        // Input is never read over USB, so this is always an empty array.
        return new byte[] {};
    }

    @Override
    public void writeByte(int b) throws IOException {
        // Each byte is its own bulk transfer; a successful open must come first.
        if (mPipe.write(new byte[] {(byte) b}) < 0) {
            throw new IOException("USB write failed");
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // bulkTransfer returns a negative value on failure; any non-negative count is accepted as
        // is.
        if (mPipe.write(b, off, len) < 0) {
            throw new IOException("USB write failed");
        }
    }
}
