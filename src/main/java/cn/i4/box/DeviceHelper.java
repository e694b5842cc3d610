package cn.i4.box;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.UUID;

/**
 * Reads this phone's identity and capacity for the desktop side. A value the phone does not give is
 * returned as an empty string; one the app may not read throws SecurityException.
 */
public class DeviceHelper {

    /**
     * Made once and kept in the app's preferences, so it stays the same across restarts of the app.
     */
    public static String getGuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString("guid", guid).commit();
        }
        return guid;
    }

    /**
     * The name the user gave the phone, or its model when none was given, as Android shows it.
     */
    public static String getDeviceCName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return name != null ? name : Build.MODEL;
    }

    public static String getImei(Context context) {
        return orEmpty(telephony(context).getImei());
    }

    public static String getImsi(Context context) {
        return orEmpty(telephony(context).getSubscriberId());
    }

    public static String getMacAddress(Context context) {
        return orEmpty(wifi(context).getConnectionInfo().getMacAddress());
    }

    public static boolean getWifiState(Context context) {
        return wifi(context).isWifiEnabled();
    }

    /**
     * Whether an su binary stands in any folder of the search path.
     */
    public static boolean isRootSystem() {
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            if (!dir.isEmpty() && new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static int getWidthPixel(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getHeightPixel(Context context) {
        return metrics(context).heightPixels;
    }

    public static String getDeviceSN() {
        return orEmpty(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
    }

    public static long getTotalRAMSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** Free bytes of the data partition. */
    public static long getAvailabelROMSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /** Total bytes of the data partition. */
    public static long getTotalROMSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
