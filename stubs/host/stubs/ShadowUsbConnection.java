/*
 * Stand-in for an opened USB device connection: it gives the device's serial, a file descriptor of
 * the device's node, and the raw descriptors read from that node. The node's open files stay with
 * the device until the connection is closed or the device is unplugged.
 */
package stubs;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbConnection extends ShadowUsbDeviceConnection {

    @RealObject
    private UsbDeviceConnection real;
    private ParcelFileDescriptor node;

    private UsbDevice device() {
        return ReflectionHelpers.getField(real, "mDevice");
    }

    @Implementation
    protected String getSerial() {
        return device().getSerialNumber();
    }

    @Implementation
    protected int getFileDescriptor() throws IOException {
        if (node == null) {
            node = ParcelFileDescriptor.open(ShadowUsbHost.node(device().getDeviceName()), ParcelFileDescriptor.MODE_READ_WRITE);
            ShadowUsbHost.opened(device().getDeviceName()).add(node);
        }
        return node.getFd();
    }

    @Implementation
    protected byte[] getRawDescriptors() throws IOException {
        return Files.readAllBytes(ShadowUsbHost.node(device().getDeviceName()).toPath());
    }

    @Implementation
    protected void close() throws IOException {
        if (node != null) {
            ShadowUsbHost.opened(device().getDeviceName()).remove(node);
            node.close();
            node = null;
        }
    }
}
