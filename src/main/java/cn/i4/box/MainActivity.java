/*
 * Hosts the Qt application on Android and gives the native side static entry points for USB
 * access, screen and keyboard metrics, APK installation, login codes and image sharing. onCreate
 * stores this instance in static fields, initialises the share helpers, records the visible window
 * height, registers a receiver for USB permission, attach and detach broadcasts, and then scans
 * devices that are already plugged in. Each device that has permission and opens is stored in
 * mDevices with a new ticket and reported through callCppHotplugin with action 1; a detach removes
 * matching entries and reports action 0. Native code then finds a device by bus and address
 * through the getConversion suffix and asks for its file descriptor, raw descriptors or serial.
 * The static wrappers go through sMain or activity, so they depend on onCreate having run.
 */
package cn.i4.box;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.i4.box.wbapi.WeiBoHelper;
import cn.i4.box.wxapi.WeiXinHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.qtproject.qt5.android.bindings.QtActivity;

public class MainActivity extends QtActivity {

    /**
     * Set to this in onCreate together with activity; the USB static bridges go through sMain,
     * while the other static helpers go through activity.
     */
    public static MainActivity sMain;
    private static final String TAG = "MainActivity";
    public static MainActivity activity;
    /**
     * Application context rather than the activity, handed to the share helpers and used to build
     * FileProvider URIs.
     */
    public static Context context;

    /**
     * Height of the visible display frame, captured in onCreate before any keyboard is shown; the
     * keyboard listener uses it as the baseline and the divisor.
     */
    private int defaultViewHeight;
    /**
     * Static, so after listenKeyboardHeight has run it stays set for the life of the process and
     * later calls add no further listener.
     */
    private static boolean hasListenVirtualKeyboard = false;


    /**
     * Action of the PendingIntent given to requestPermission; _usbReceiver listens for it to learn
     * whether the user granted access.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    /**
     * Devices that had permission and opened when found, keyed in practice by deviceName; entries
     * are added by readyDevices, by permission results and by attach events, and removed on
     * detach.
     */
    public static List<usbdata> mDevices = new ArrayList<>();
    /**
     * Pre-incremented before use, so the first ticket handed out is 1 and each later one is one
     * higher.
     */
    public static int s_ticketBase = 0;

    /**
     * One recorded device: its ticket, the name from UsbDevice.getDeviceName, the serial read when
     * it was found, and the device handle itself.
     */
    public class usbdata
    {
        public int ticket = -1;
        public String deviceName;
        public String sn;
        public UsbDevice dev = null;
        public usbdata(int id, String name, String serial, UsbDevice device)
        {
            ticket = id;
            deviceName = name;
            sn = serial;
            dev = device;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // activity must be assigned before setStatusBarFullTransparent runs, because
        // setStatusBarMode reaches the window through the static activity field.
        sMain = this;
        context = getApplicationContext();
        activity = this;

        WeiXinHelper.init(context);

        WeiBoHelper.init(context, this);

        // Read before the keyboard can open, so this height is the keyboard-free baseline that the
        // listener compares against.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        defaultViewHeight = rect.height();

        setStatusBarFullTransparent();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.v(TAG,  "density:" + dm.density);

        // The receiver is registered before the scan, so permission results for requests made in
        // readyDevices have a receiver to reach.
        registerUsb();
        readyDevices();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);

        // Every activity result is forwarded to WeiBoHelper, including those for request codes 1
        // and 2 started by goToSetUnknowAppPermission and installApk.
        WeiBoHelper.doAuthResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in registerUsb, which onCreate calls.
        unregisterReceiver(_usbReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Opens the system details screen for this package, where the user can change permissions by
     * hand.
     */
    public void openPermisionSetting(){
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    /**
     * Returns the status bar height as a fraction of the height getMetrics reports, for example 72
     * px over 2340 px gives about 0.031; returns 0 when the dimension resource is not found.
     */
    public double getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            return (double) statusBarHeight / dm.heightPixels;
        }
        return 0;
    }
    /**
     * Pixel version of getStatusBarHeight; the keyboard listener subtracts it from the measured
     * height.
     */
    public int getStatusBarHeightPixel() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    /**
     * getRealMetrics gives the full display size, including the area covered by system bars.
     */
    public int getScreenWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }
    public int getScreenHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }
    /**
     * Implemented in native code; receives the keyboard height as a fraction of defaultViewHeight,
     * with 0 meaning no keyboard.
     */
    public native static void notifiedKeyboardHeight(double height);
    public native static void notifiedExternalSignal(int signal, Object data);


    /**
     * Only on API 23 and above: lets the window draw the bar background, drops the translucent
     * flag and makes the bar transparent, then applies mode 1, which lays content out under the
     * bar without the light-status-bar flag.
     */
    private void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            setStatusBarMode(1);
        }
    }

    /**
     * finishAffinity closes this activity and those below it in the task, then System.exit ends
     * the process.
     */
    public static void quitApp() {
        try {
            sMain.finishAffinity();
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one layout listener to the root content view; on each layout pass it measures how much
     * the visible frame shrank from defaultViewHeight and reports that to native code as a ratio.
     */
    public static void listenKeyboardHeight() {
        if (!hasListenVirtualKeyboard) {
            final View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    // Example: baseline 2200, visible frame 1400 and status bar 80 give 2200 -
                    // 1400 - 80 = 720, which is reported as 720 / 2200, about 0.327.
                    int keyboardHeight = (activity.defaultViewHeight - (r.bottom - r.top));
                    keyboardHeight -= activity.getStatusBarHeightPixel();
                    // Shrinks under 200 px are reported as 0, so a frame 100 px shorter (100 - 80
                    // = 20) counts as no keyboard.
                    if (keyboardHeight < 200) {
                        keyboardHeight = 0;
                    }
                    notifiedKeyboardHeight((double) keyboardHeight / activity.defaultViewHeight);
                }
            });
            hasListenVirtualKeyboard = true;
        }
    }

    /**
     * Listens for the permission-result action plus the system attach and detach actions, all
     * handled by _usbReceiver.
     */
    public void registerUsb()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(_usbReceiver, filter);
    }

    private PendingIntent usbPermissionIntent()
    {
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        // setPackage limits the permission broadcast to this app, so the result reaches
        // _usbReceiver here.
        intent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(getBaseContext(), 0, intent, 0);
    }

    // USB-Device self-ready @ start
    public void readyDevices()
    {
        // Scans devices already attached at launch: a device without permission gets a request
        // whose answer arrives at _usbReceiver, and a permitted device is opened briefly, recorded
        // and reported.
        PendingIntent pending = usbPermissionIntent();
        UsbManager musbMgr = (UsbManager)getBaseContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = musbMgr.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext())
        {
            UsbDevice dev = deviceIterator.next();
            if (!musbMgr.hasPermission(dev))
            {
                Log.i(TAG, "ReadyDevices: has not permission");
                musbMgr.requestPermission(dev, pending);
            }
            else
            {
                // The connection is opened only to read the serial and is closed straight away; if
                // openDevice returns null the device is neither recorded nor reported.
                UsbDeviceConnection conn = musbMgr.openDevice(dev);

                if (conn != null)
                {
                    String sn = conn.getSerial();
                    String deviceName = dev.getDeviceName();
                    conn.close();

                    Log.d(TAG, "ReadyDevices: has permission");
                    Log.d(TAG, "ReadyDevices: " + sn);

                    int findDeviceID = ++s_ticketBase;

                    mDevices.add(new usbdata(findDeviceID, deviceName, sn, dev));

                    // Action 1 tells native code a device is available, passing its name and
                    // serial.
                    callCppHotplugin(1, deviceName, sn);
                }
            }
        }
    }



    // 处理USB权限结果以及设备插入/拔出事件
    private final BroadcastReceiver _usbReceiver = new BroadcastReceiver() {
        // Dispatches on the intent action: a permission result, a device attach or a device
        // detach.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "We recieved a action: " + action);
            if (ACTION_USB_PERMISSION.equals(action)) {

                synchronized (this) {
                    UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing EXTRA_PERMISSION_GRANTED defaults to false and is handled as a
                    // denial.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        UsbManager musbMgr = (UsbManager)getBaseContext().getSystemService(Context.USB_SERVICE);
                        // Permission is checked again on the device from the intent before opening
                        // it.
                        if (dev != null && musbMgr.hasPermission(dev)) {
                            UsbDeviceConnection conn = musbMgr.openDevice(dev);
                            if (conn != null)
                            {
                                String sn = conn.getSerial();
                                String deviceName = dev.getDeviceName();
                                conn.close();

                                Log.d(TAG, "BroadcastPermission: has permission");
                                Log.d(TAG, "BroadcastPermission: has permission with" + sn);

                                // Matching by deviceName keeps one entry per device when the same
                                // device is also seen by readyDevices or an attach event.
                                boolean bFound = false;
                                for(usbdata data : mDevices)
                                {
                                    if (data.deviceName.equals(deviceName))
                                    {
                                        bFound = true;
                                    }
                                }
                                if (!bFound)
                                {
                                    int findDeviceID = ++s_ticketBase;
                                    mDevices.add(new usbdata(findDeviceID, deviceName, sn, dev));
                                    callCppHotplugin(1, deviceName, sn);
                                }
                            }
                        }
                    } else {
                        // On denial nothing is recorded; the toast tells the user access was
                        // refused.
                        Log.d(TAG, "BroadcastPermission: permission denied for device " + dev);

                        Toast.makeText(MainActivity.this, "设备权限被拒绝", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                /*
                 * 有USB设备插入的事件
                 * 获取 USB 管理器
                 * 获取插入的USB对象
                 */
                UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                UsbManager musbMgr = (UsbManager)getBaseContext().getSystemService(Context.USB_SERVICE);

                // Without permission the device is only asked for here; it is recorded later, in
                // the permission branch above, once the grant arrives.
                if (!musbMgr.hasPermission(dev)) {
                    musbMgr.requestPermission(dev, usbPermissionIntent());
                    Log.d(TAG, "AttachEvent: request permission.");
                }
                else
                {
                    UsbDeviceConnection conn = musbMgr.openDevice(dev);
                    if (conn != null)
                    {
                        String sn = conn.getSerial();
                        String deviceName = dev.getDeviceName();
                        conn.close();

                        Log.d(TAG, "AttachEvent: " + sn);
                        Log.d(TAG, "AttachEvent: has permission");

                        // Same deviceName check as the permission branch, so a device already
                        // recorded is not reported twice.
                        boolean bFound = false;
                        for(usbdata data : mDevices)
                        {
                            if (data.deviceName.equals(deviceName))
                            {
                                bFound = true;
                            }
                        }
                        if (!bFound)
                        {
                            int findDeviceID = ++s_ticketBase;
                            mDevices.add(new usbdata(findDeviceID, deviceName, sn, dev));
                            callCppHotplugin(1, deviceName, sn);
                        }
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                String deviceName = dev.getDeviceName();
                // Removing through the iterator lets several matching entries go in one pass
                // without a ConcurrentModificationException.
                Iterator<usbdata> it = mDevices.iterator();
                while(it.hasNext())
                {
                    usbdata u = it.next();
                    if (u.deviceName.equals(deviceName))
                    {
                        it.remove();

                        Log.d(TAG, "DETACHED-EVENT: "+ deviceName);
                    }
                }
                // Action 0 is sent with an empty serial even when no entry matched the detached
                // device.
                callCppHotplugin(0, deviceName, "");
            }
        }
    };

    /**
     * Returns the file descriptor of the device whose name ends with the getConversion suffix;
     * returns -1 and requests permission when it lacks access, and 0 when nothing matches or
     * openDevice returns null.
     */
    public int _usb_get_fd(int bus, int devicenum) {
        Log.i(TAG, "c++->java: calling by cpp.");
        int retfd = 0;
        PendingIntent pending = usbPermissionIntent();
        UsbManager musbMgr = (UsbManager)getBaseContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = musbMgr.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        while (deviceIterator.hasNext())
        {
            UsbDevice dev = deviceIterator.next();

            String sTarget = getConversion(bus, devicenum);
            String sDevice = dev.getDeviceName();

            // Example: bus 1 and address 5 give "001/005", which matches a name ending in
            // /001/005.
            if (sDevice.endsWith(sTarget))
            {
                if (!musbMgr.hasPermission(dev))
                {
                    Log.i(TAG, "fromCPP: fd has not permission");
                    musbMgr.requestPermission(dev, pending);
                    retfd = -1;
                }
                else
                {
                    UsbDeviceConnection conn = musbMgr.openDevice(dev);
                    if (conn != null)
                    {
                        Log.d(TAG, "fromCPP: fd has permission with " + conn.getSerial());
                        // The connection is left open because closing it would release the
                        // descriptor that native code is about to use.
                        retfd = conn.getFileDescriptor();
                    }
                }
            }
        }
        return retfd;
    }

    /**
     * Returns the raw descriptors of the matching device, or null when no device matches,
     * permission is missing or openDevice fails; no permission request is made here.
     */
    public byte[] _usb_get_descriptor(int bus, int devicenum) {
        byte[] retdescrip = null;
        UsbManager musbMgr = (UsbManager)getBaseContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = musbMgr.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        while (deviceIterator.hasNext())
        {
            UsbDevice dev = deviceIterator.next();

            String sTarget = getConversion(bus, devicenum);
            String sDevice = dev.getDeviceName();

            if (sDevice.endsWith(sTarget))
            {
                if (!musbMgr.hasPermission(dev))
                {
                    Log.i(TAG, "We should Already have permission, why??");
                }
                else
                {
                    UsbDeviceConnection conn = musbMgr.openDevice(dev);
                    if (conn != null)
                    {
                        retdescrip = conn.getRawDescriptors();
                        conn.close();
                    }
                }
            }
        }
        return retdescrip;
    }

    /**
     * Returns the serial of the matching permitted device, or an empty string when no permitted
     * device matches or it will not open.
     */
    public String _usb_get_serial(int bus, int devicenum) {
        String retsn = "";
        UsbManager musbMgr = (UsbManager)getBaseContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = musbMgr.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        while (deviceIterator.hasNext())
        {
            UsbDevice dev = deviceIterator.next();

            String sTarget = getConversion(bus, devicenum);
            String sDevice = dev.getDeviceName();

            if (sDevice.endsWith(sTarget))
            {
                if (!musbMgr.hasPermission(dev))
                {
                    Log.i(TAG, "We should Already have permission, why???");
                }
                else
                {
                    UsbDeviceConnection conn = musbMgr.openDevice(dev);
                    if (conn != null)
                    {
                        retsn = conn.getSerial();
                        conn.close();
                    }
                }
            }
        }
        return retsn;
    }

    /**
     * Reports action 1 again for every recorded device, in list order, so native code can rebuild
     * its device list.
     */
    public void _usb_hotplug_repolling() {
        for(usbdata data : mDevices)
        {
            // Notify cpp to repolling, regardless of the current item is new or not
            callCppHotplugin(1, data.deviceName, data.sn);
        }
    }

    /**
     * FEATURE_USB_HOST indicates whether the phone can act as a USB host, which all the device
     * access above needs.
     */
    public boolean _usb_hasUsbHostFeature() {
        PackageManager pm = getBaseContext().getPackageManager();
        boolean hasOTG = pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        Log.i(TAG, "hasOTG: " + hasOTG);
        return hasOTG;
    }

    /**
     * Asks again for permission on every attached device that lacks it; answers arrive at
     * _usbReceiver, and the logged count includes devices that already had permission.
     */
    public void _usb_repermission() {

        UsbManager musbMgr = (UsbManager)getBaseContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = musbMgr.getDeviceList();
        for(UsbDevice dev : deviceList.values())
        {
            if (!musbMgr.hasPermission(dev))
            {
                musbMgr.requestPermission(dev,
                        usbPermissionIntent());
                Log.i(TAG, "Re-Permission: permission popup may be missing, request again...");
            }
        }
        Log.i(TAG, "Re-Permission: device count = " + deviceList.size());
    }

    /**
     * Implemented in native code; action 1 reports a device as attached with its serial, action 0
     * reports a detach with an empty serial.
     */
    public static native void callCppHotplugin(int action, String devid, String serial);

    /**
     * Static bridges for native callers; they delegate to the instance stored in sMain.
     */
    public static int usb_get_fd(int busnum, int devaddr) {
        return sMain._usb_get_fd(busnum, devaddr);
    }

    public static byte[] usb_get_descriptor(int busnum, int devaddr) {
        return sMain._usb_get_descriptor( busnum, devaddr);
    }

    public static String usb_get_serial(int busnum, int devaddr) {
        return sMain._usb_get_serial( busnum, devaddr);
    }

    public static void usb_hotplug_repolling() {
        sMain._usb_hotplug_repolling();
    }

    public static boolean usb_hasUsbHostFeature() { return sMain._usb_hasUsbHostFeature(); }

    public static void usb_repermission() { sMain._usb_repermission(); }

    /**
     * Zero-pads both numbers to at least three digits, so bus 1 and address 23 give "001/023"; a
     * value of 1000 keeps all four digits.
     */
    public static String getConversion(int bus, int devaddr)
    {
        DecimalFormat df = new DecimalFormat("000");
        String busnum = df.format(bus);
        String devicenum = df.format(devaddr);

        return busnum + "/" + devicenum;
    }


    // Unknown App
    public static boolean hasUnknownAppPermission(){
        // Below Android O there is no per-app install permission to ask for, so this returns true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return activity.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }
    public static void goToSetUnknowAppPermission(){
        //跳转设置安装未知应用权限界面
        Intent intent=new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:"+activity.getPackageName()));
        // Request code 1; the result comes back through onActivityResult.
        activity.startActivityForResult(intent,1);
    }

    /**
     * Installs an APK by opening it with the package-archive MIME type, using request code 2.
     */
    public static void installApk(String file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apk = new File(file);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ //适配Android7.0
            // getUriForFile needs a FileProvider declared with this authority whose paths cover
            // the file, or it throws IllegalArgumentException; the read-grant flag lets the
            // installer open the content URI.
            Uri uri = FileProvider.getUriForFile(context, activity.getPackageName()+".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }else{
            // Before Android N a plain file URI is used, and setFlags replaces any flags with
            // NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        activity.startActivityForResult(intent,2);
    }


    /**
     * These getters pass the application context to the helper classes and return their results
     * unchanged.
     */
    public static String getPCGuid(){
        return DeviceHelper.getGuid(context);
    }
    public static String getDevBrand(){
        return ResourceHelper.getDeviceBrand(context);
    }
    public static String getDevModel(){
        return ResourceHelper.getDeviceModel(context);
    }
    public static int getDevVersion(){
        return ResourceHelper.getAndroidVersion();
    }

    /**
     * Static version of getStatusBarHeightPixel that goes through activity and logs the value.
     */
    public static int getBarHeight()
    {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            Log.v(TAG, "statusBarHeight:" + statusBarHeight);

            return statusBarHeight;
        }
        return 0;
    }

    /**
     * Scene 1 and scene 2 go to two WeiXinHelper share calls, scene 3 goes to WeiBoHelper, and any
     * other value returns -1 without sharing.
     */
    public static int shareImage(String path,int scene)
    {
        Log.v(TAG, "path:" + path + ",scene:" + scene);
        if (scene == 1) {
            return WeiXinHelper.shareImageSession(path);
        } else if (scene == 2) {
            return WeiXinHelper.shareImageCircle(path);
        } else if (scene == 3) {
            return WeiBoHelper.shareImageToClient(path);
        }
        return -1;
    }
    public static boolean isWXInstalled()
    {
        return WeiXinHelper.isWXInstalled();
    }
    public static boolean isWBInstalled()
    {
        return WeiBoHelper.isWBInstalled();
    }

    /**
     * Starts a request, then blocks the calling thread, checking every 100 ms, until the helper
     * reports it finished or the thread is interrupted; then returns whatever code the helper
     * holds.
     */
    public static String requestWXCode()
    {
        WeiXinHelper.requestCode();

        while (!WeiXinHelper.requestFinished()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return WeiXinHelper.getReqCode();
    }

    /**
     * Same polling loop as requestWXCode, using WeiBoHelper.
     */
    public static String requestWBCode()
    {
        WeiBoHelper.requestCode();

        while (!WeiBoHelper.requestFinished()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return WeiBoHelper.getReqCode();
    }

    /**
     * Mode 0 adds LIGHT_STATUS_BAR, giving dark status icons, while any other value only sets
     * layout-fullscreen; both are posted with runOnUiThread, so callers on non-UI threads can use
     * this.
     */
    public static void setStatusBarMode(final int mode)
    {
        if(mode == 0)
        {
            //light mode
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            });
        }
        else
        {
            //dark mode
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            });
        }
    }

}
