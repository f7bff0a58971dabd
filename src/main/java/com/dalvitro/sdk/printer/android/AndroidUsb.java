/*
 * Wraps an Android USB device for bulk output: open picks an interface, takes its endpoint 0 as
 * output and endpoint 1 as input, opens a device connection and, by default, claims the interface.
 * The returned Pipe owns that connection, sends bytes by bulk transfer, and releases the interface
 * and closes the connection on close.
 */
package com.dalvitro.sdk.printer.android;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.io.Closeable;
import java.io.IOException;

public class AndroidUsb {
	UsbManager manager;
	UsbDevice device;

	public AndroidUsb(UsbManager manager, UsbDevice device) {
		this.manager = manager;
		this.device = device;
	}

	public Pipe open(int iface, boolean claim) {
		UsbInterface inter = device.getInterface(iface);

		Pipe pipe = new Pipe(this);
		pipe.iface = inter;
		pipe.outEndpoint = inter.getEndpoint(0);
		pipe.inEndpoint = inter.getEndpoint(1);

		if (claim) {
			// isDetach always returns false, so detach never runs here.
			if (pipe.isDetach()) {
				pipe.detach();
			}
			pipe.claimInterface();
		}

		return pipe;
	}

	public Pipe open(int iface) {
		return open(iface, true);
	}

	public Pipe open() {
		return open(0);
	}

	public static class Pipe implements Closeable {

		final AndroidUsb usb;
		final UsbDeviceConnection conn;

		UsbInterface iface;
		UsbEndpoint outEndpoint;
		UsbEndpoint inEndpoint;

		public int timeout;

		public Pipe(AndroidUsb usb) {
			this.usb = usb;
			// The connection is opened as soon as a Pipe is built, so the app must already hold
			// USB permission for the device.
			this.conn = usb.manager.openDevice(usb.device);
		}

		public boolean isDetach() {
			return false;
		}

		public void detach() {
		}

		public void claimInterface() {
			// Passing true lets Android force the kernel driver off the interface.
			conn.claimInterface(iface, true);
		}

		public void releaseInterface(UsbInterface inter) {
			conn.releaseInterface(inter);
		}

		@Override
        public void close() {
			if (iface != null) {
				releaseInterface(iface);
			}
			conn.close();
		}

        public int write(byte[] bytes, int off, int len) throws IOException {
			// Bulk transfer with an offset exists only from API 18, hence the check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				return conn.bulkTransfer(outEndpoint, bytes, off, len, timeout);
			} else {
				throw new IOException("Unsupported API level. Minimum required: Jelly Bean MR2 (API 18)");
			}
		}

		public int write(byte[] bytes) throws IOException {
			return write(bytes, 0, bytes.length);
		}
	}
}
