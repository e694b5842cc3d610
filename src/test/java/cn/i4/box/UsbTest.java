/*
 * Checks MainActivity's USB side on devices held by ShadowUsbHost; ShadowQtNative records each
 * report to native code as callCppHotplugin(flag, path, serial). The tests cover devices present
 * at launch, hotplug and detach, answers to permission requests, native lookups by bus and
 * address, the path format and repolling. AppTest clears the tracked devices and the ticket
 * counter before each test, so the first device reported gets ticket 1.
 */
package cn.i4.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.ShadowQtNative;
import stubs.ShadowUsbHost;

public class UsbTest extends AppTest {

    /**
     * The device node of bus 1, address 5, with each part padded to three digits.
     */
    private static final String DEV_1_5 = "/dev/bus/usb/001/005";

    @Test
    public void startReportsPermittedDevicesAndAsksForTheRest() throws Exception {
        // Both devices are attached before start(). The permitted one is reported with flag 1 and
        // ticket 1; the other only gets a permission request. The window's status bar is also
        // expected to be transparent after launch.
        ShadowUsbHost.attach(1, 5, "SN1", true);
        ShadowUsbHost.attach(1, 6, "SN2", false);
        start();
        assertEquals(List.of("callCppHotplugin(1, " + DEV_1_5 + ", SN1)"), ShadowQtNative.calls);
        assertEquals(1, MainActivity.mDevices.get(0).ticket);
        assertEquals(List.of("/dev/bus/usb/001/006"), ShadowUsbHost.requests);
        assertEquals(Color.TRANSPARENT, main.getWindow().getStatusBarColor());
    }

    @Test
    public void hotplugReportsAPathOnceAndDetachForgetsIt() throws Exception {
        start();
        // A second attach of the same path is not reported again. Detach reports flag 0 with an
        // empty serial and drops the device from mDevices. idle() lets the queued attach and
        // detach events run.
        ShadowUsbHost.attach(1, 5, "SN1", true);
        ShadowUsbHost.attach(1, 5, "SN1", true);
        ShadowUsbHost.detach(1, 5);
        idle();
        assertEquals(List.of("callCppHotplugin(1, " + DEV_1_5 + ", SN1)", "callCppHotplugin(0, " + DEV_1_5 + ", )"),
                ShadowQtNative.calls);
        assertTrue(MainActivity.mDevices.isEmpty());
    }

    @Test
    public void permissionAnswersReportGrantedAndToastDenied() throws Exception {
        start();
        // Requests go out in attach order. Granting 001/005 reports it, while denying 002/003
        // reports nothing and shows a toast.
        ShadowUsbHost.attach(1, 5, "SN1", false);
        ShadowUsbHost.attach(2, 3, "SN3", false);
        idle();
        assertEquals(List.of(DEV_1_5, "/dev/bus/usb/002/003"), ShadowUsbHost.requests);
        ShadowUsbHost.answer(1, 5, true);
        ShadowUsbHost.answer(2, 3, false);
        idle();
        assertEquals(List.of("callCppHotplugin(1, " + DEV_1_5 + ", SN1)"), ShadowQtNative.calls);
        assertEquals("设备权限被拒绝", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nativeCodeReachesADeviceByBusAndAddress() throws Exception {
        ShadowUsbHost.attach(1, 5, "SN1", true);
        ShadowUsbHost.attach(1, 6, "SN2", false);
        start();
        // A permitted device yields a positive file descriptor, a descriptor beginning with length
        // 18 and type 1 as a USB device descriptor does, and its serial.
        assertTrue(MainActivity.usb_get_fd(1, 5) > 0);
        byte[] descriptor = MainActivity.usb_get_descriptor(1, 5);
        assertArrayEquals(new byte[] {18, 1}, new byte[] {descriptor[0], descriptor[1]});
        assertEquals("SN1", MainActivity.usb_get_serial(1, 5));

        // A present device without permission yields -1 and is asked for again, so the request
        // list grows from 1 to 2; its descriptor is null and its serial empty. An unknown bus and
        // address yields 0, so native code can tell the two cases apart.
        assertEquals(-1, MainActivity.usb_get_fd(1, 6));
        assertEquals(2, ShadowUsbHost.requests.size());
        assertNull(MainActivity.usb_get_descriptor(1, 6));
        assertEquals("", MainActivity.usb_get_serial(1, 6));

        assertEquals(0, MainActivity.usb_get_fd(3, 9));
        assertNull(MainActivity.usb_get_descriptor(3, 9));
        assertEquals("", MainActivity.usb_get_serial(3, 9));
    }

    @Test
    public void busAndAddressArePaddedAndTheLastMatchWins() throws Exception {
        // Bus 12 and address 130 become 012/130. The device on bus 1001, address 5, is expected to
        // match a lookup of bus 1, address 5 as well. The serial then comes from whichever of the
        // two is last in UsbManager's device list, so the expectation follows that order.
        assertEquals("012/130", MainActivity.getConversion(12, 130));
        ShadowUsbHost.attach(1, 5, "SN1", true);
        ShadowUsbHost.attach(1001, 5, "SN9", true);
        start();
        List<String> paths = new ArrayList<>(usb().getDeviceList().keySet());
        String last = paths.get(paths.size() - 1);
        assertEquals(last.equals(DEV_1_5) ? "SN1" : "SN9", MainActivity.usb_get_serial(1, 5));
    }

    @Test
    public void repollingReportsTrackedDevicesAndRepermissionAsksForTheRest() throws Exception {
        ShadowUsbHost.attach(1, 5, "SN1", true);
        ShadowUsbHost.attach(1, 6, "SN2", false);
        start();
        // Repolling reports the tracked device again exactly as launch did. Repermission asks
        // again only for 001/006, the device without permission.
        MainActivity.usb_hotplug_repolling();
        MainActivity.usb_repermission();
        assertEquals(2, ShadowQtNative.calls.size());
        assertEquals(ShadowQtNative.calls.get(0), ShadowQtNative.calls.get(1));
        assertEquals(List.of("/dev/bus/usb/001/006", "/dev/bus/usb/001/006"), ShadowUsbHost.requests);

        // The USB host feature is absent until the shadow PackageManager declares it.
        assertFalse(MainActivity.usb_hasUsbHostFeature());
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        assertTrue(MainActivity.usb_hasUsbHostFeature());
    }

    private UsbManager usb() {
        return (UsbManager) main.getSystemService(Context.USB_SERVICE);
    }
}
