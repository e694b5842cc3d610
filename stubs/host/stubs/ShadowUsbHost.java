/*
 * Stand-in for the phone's USB host side. Robolectric's ShadowUsbManager holds the devices and their
 * permissions; this adds what the system's permission dialog receives (each request, with the
 * PendingIntent the app gave) and the phone's events: plugging a device in at /dev/bus/usb/BBB/AAA,
 * answering its permission request, and unplugging it.
 */
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowUsbHost extends ShadowUsbManager {

    /** Each permission request as the dialog gets it: the device's path. */
    public static final List<String> requests = new ArrayList<>();
    private static final Map<String, PendingIntent> pending = new LinkedHashMap<>();
    private static final Map<String, List<ParcelFileDescriptor>> openFiles = new HashMap<>();
    private static File devRoot;

    /**
     * The request is only recorded, and the PendingIntent is sent only when answer is called, even
     * for a device that already has permission; the real UsbManager sends it at once with
     * EXTRA_PERMISSION_GRANTED true in that case, and otherwise sends it after the user answers
     * the system's dialog.
     */
    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        requests.add(device.getDeviceName());
        pending.put(device.getDeviceName(), pi);
    }

    public static void reset() {
        ShadowUsbManager.reset();
        requests.clear();
        pending.clear();
        openFiles.clear();
    }

    public static String path(int bus, int address) {
        return String.format("/dev/bus/usb/%03d/%03d", bus, address);
    }

    /** The file that stands for the device's node: reading it gives the device descriptor, as usbfs does. */
    static File node(String path) {
        return new File(devRoot, path);
    }

    static List<ParcelFileDescriptor> opened(String path) {
        return openFiles.computeIfAbsent(path, p -> new ArrayList<>());
    }

    public static UsbDevice attach(int bus, int address, final String serial, boolean granted) throws Exception {
        String path = path(bus, address);
        UsbDevice device = new UsbDevice.Builder(path, 0x1234, 0x5678, 0, 0, 0, "Maker", "Phone", "1.00",
                new UsbConfiguration[0], serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        if (devRoot == null) {
            devRoot = Files.createTempDirectory("usb").toFile();
        }
        File node = node(path);
        node.getParentFile().mkdirs();
        Files.write(node.toPath(), deviceDescriptor(device));
        usb().addOrUpdateUsbDevice(device, granted);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
        return device;
    }

    /** Answers the device's last permission request through the app's PendingIntent. */
    public static void answer(int bus, int address, boolean granted) throws Exception {
        UsbDevice device = device(bus, address);
        PendingIntent pi = pending.remove(device.getDeviceName());
        if (pi == null) {
            throw new IllegalStateException("no permission request for " + device.getDeviceName());
        }
        if (granted) {
            usb().addOrUpdateUsbDevice(device, true);
        }
        pi.send(context(), 0, new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    public static void detach(int bus, int address) {
        UsbDevice device = device(bus, address);
        usb().removeUsbDevice(device);
        for (ParcelFileDescriptor file : opened(device.getDeviceName())) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
        openFiles.remove(device.getDeviceName());
        node(device.getDeviceName()).delete();
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device);
    }

    private static UsbDevice device(int bus, int address) {
        UsbDevice device = manager().getDeviceList().get(path(bus, address));
        if (device == null) {
            throw new IllegalArgumentException("no device at " + path(bus, address));
        }
        return device;
    }

    /** The 18-byte USB device descriptor, little-endian as on the wire. */
    private static byte[] deviceDescriptor(UsbDevice d) {
        return new byte[] {18, 1, 0x00, 0x02, (byte) d.getDeviceClass(), (byte) d.getDeviceSubclass(),
                (byte) d.getDeviceProtocol(), 64, (byte) d.getVendorId(), (byte) (d.getVendorId() >> 8),
                (byte) d.getProductId(), (byte) (d.getProductId() >> 8), 0x00, 0x01, 1, 2, 3,
                (byte) d.getConfigurationCount()};
    }

    private static void broadcast(String action, UsbDevice device) {
        context().sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static UsbManager manager() {
        return (UsbManager) context().getSystemService(Context.USB_SERVICE);
    }

    private static ShadowUsbHost usb() {
        return Shadow.extract(manager());
    }
}
