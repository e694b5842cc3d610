/*
 * Static helpers with no shared state: each takes a Context and either reads device facts or asks
 * the system to act. Device data comes from Build, DeviceHelper, the sticky battery broadcast and
 * /proc/meminfo, and is returned as strings, formatted sizes or JSON text. deleteMediaStore
 * removes indexed images, audio and video under a path prefix, while scanFolder walks a directory
 * tree and hands each file to scanFile for rescanning. The rest read the app's version name, check
 * or open the write-settings permission screen, and return the wallpaper bitmap.
 */
package cn.i4.box;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceHelper {

    private final static String TAG = "ResourceHelper";

    public static String getDeviceCName(Context context){
        return DeviceHelper.getDeviceCName(context);
    }

    public static String getDeviceBrand(Context context){
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context){
        return Build.MODEL;
    }

    public static String getImei(Context context){
        return DeviceHelper.getImei(context);
    }

    public static String getMacAdderss(Context context){
        return DeviceHelper.getMacAddress(context);
    }

    public static int getAndroidVersion(){
        return Build.VERSION.SDK_INT;
    }

    /**
     * Each value is put into one JSONObject inside a single try; if any put or DeviceHelper call
     * throws, the exception is only logged and the keys added before it are still returned, so the
     * result can be partial, down to "{}".
     */
    public static String getDeviceInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BOARD", android.os.Build.BOARD);
            jsonObject.put("BOOTLOADER", android.os.Build.BOOTLOADER);
            jsonObject.put("BRAND", android.os.Build.BRAND);
            jsonObject.put("DEVICE", android.os.Build.DEVICE);
            jsonObject.put("DISPLAY", android.os.Build.DISPLAY);
            jsonObject.put("FINGERPRINT", android.os.Build.FINGERPRINT);
            jsonObject.put("HARDWARE", android.os.Build.HARDWARE);
            jsonObject.put("HOST", android.os.Build.HOST);
            jsonObject.put("ID", android.os.Build.ID);
            jsonObject.put("MANUFACTURER", android.os.Build.MANUFACTURER);
            jsonObject.put("PRODUCT", android.os.Build.PRODUCT);
            jsonObject.put("CNAME", getDeviceCName(context));

            jsonObject.put("MODEL", android.os.Build.MODEL);  // 设备型号
            jsonObject.put("SYSTEM_VERSION", android.os.Build.VERSION.RELEASE);  // 系统版本号
            jsonObject.put("SDK_VERSION", android.os.Build.VERSION.SDK_INT);
            jsonObject.put("WIFI_STATE", DeviceHelper.getWifiState(context));  // 是否打开无线网卡
            jsonObject.put("ROOT_STATE", DeviceHelper.isRootSystem()); // 是否拥有root权限
            jsonObject.put("RESOLUTION", DeviceHelper.getWidthPixel(context)+"x"+DeviceHelper.getHeightPixel(context)); // 设备分辨率
            jsonObject.put("SN", DeviceHelper.getDeviceSN());  // 设备SN号
            jsonObject.put("MAC", DeviceHelper.getMacAddress(context)); // MAC 地址
            jsonObject.put("IMEI", DeviceHelper.getImei(context)); // IMEI 号
            jsonObject.put("IMSI", DeviceHelper.getImsi(context)); // IMSI 号
            jsonObject.put("RAM", DeviceHelper.getTotalRAMSize(context)); // RAM
            jsonObject.put("AVAIL_ROM", DeviceHelper.getAvailabelROMSize()); // AVAIL_ROM
            jsonObject.put("TOTAL_ROM", DeviceHelper.getTotalROMSize()); // TOTAL_ROM

        } catch (Exception e){
            Log.d(TAG, "getDeviceInfo Exception: "+e.getMessage());
        }
        return jsonObject.toString();
    }

    public static String getBattery(Context context){
        // Passing a null receiver registers nothing; it just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, so this is a one-time snapshot of the battery state.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percentage from level and scale, truncated: level 45 with scale 50 gives 45 *
        // 100 / 50 = 90, and level 1 with scale 3 gives 33.
        int battery = level * 100 / scale;

        // These three are raw BatteryManager codes, not translated; plugged falls back to -1 when
        // the extra is missing.
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, 100);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("battery", battery);
            jsonObject.put("plugged", plugged);
            jsonObject.put("status", status);
            jsonObject.put("health", health);

        } catch (JSONException e) {
            System.out.println("json put error");
        }
        return jsonObject.toString();
    }

    //获取系统RAM大小
    public static String getTotalMemory(Context context) {
        // Stays 0 if the file cannot be read, so the method then returns the formatted text for
        // zero bytes rather than failing.
        long mTotal = 0;
        //   /proc/meminfo读出的内核信息进行解释
        String path = "/proc/meminfo";
        String content;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);

            //读出meminfo第一行，系统内存大小
            content = br.readLine();
            // The first meminfo line has the form "MemTotal:  3809728 kB"; splitting on runs of
            // whitespace yields "MemTotal:", "3809728" and "kB", so array[1] is the total in
            // kilobytes.
            String[] array = content.split("\\s+");
            int len = array.length;
            for (int i = 0 ; i < len ; ++i) {
                Log.i(content, array[i] + "\t");
            }
            //KB转为字节，再由formatFileSize规格化
            int initial_memory = Integer.parseInt(array[1]);
            // The 1024L literal makes the product long, so large values do not overflow int:
            // 3809728 KB becomes 3901161472 bytes.
            mTotal = initial_memory * 1024L;

            br.close();
        } catch (IOException e) {
        }
        return Formatter.formatFileSize(context, mTotal);

    }

    //删除媒体库中以该路径开头的图片、音频和视频记录
    public static void deleteMediaStore( Context context, String filePath){
        // The path becomes a LIKE prefix pattern with backslash as escape character. Backslashes
        // are doubled first so the escapes added for % and _ are not doubled again; then % and _
        // are escaped to match literally, and a trailing % matches anything after the prefix, e.g.
        // /sdcard/my_pics turns into /sdcard/my\_pics%.
        String where = MediaStore.Images.Media.DATA + " like ? escape '\\'";
        String[] whereArgs = new String[]{filePath.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"};
        // Deleted row counts from the images, audio and video tables are summed; the total only
        // chooses which log line is written.
        int deleteNum = 0;
        deleteNum += context.getContentResolver().delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                where,
                whereArgs);

        deleteNum += context.getContentResolver().delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                where,
                whereArgs);

        deleteNum += context.getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                where,
                whereArgs);

        if (deleteNum>0){
            Log.e(TAG, "媒体库删除成功："+filePath);
        } else {
            Log.e(TAG, "媒体库未删除："+filePath);
        }
    }

    //扫描单个文件
    public static void scanFile(Context context, String filePath)   {
        File file = new File(filePath);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
    }

    //扫描文件夹
    public static void scanFolder(Context context, String folderPath) {

        // A path that is not a directory does nothing, and a null listing ends this level. Every
        // regular file goes to scanFile and every other entry is recursed into depth-first; a
        // recursive call on a non-directory returns immediately.
        File folder = new File(folderPath);
        if (folder.isDirectory())
        {
            //获取到该文件夹内的文件和文件夹的列表
            File[] files = folder.listFiles();
            if (files == null) {
                return;
            }
            for (int j = 0; j < files.length; j++)
            {
                File file = files[j];
                if (file.isFile()) {
                    scanFile(context, file.getAbsolutePath());
                } else {
                    scanFolder(context, file.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Reads versionName of this app's own package; if the lookup fails, the placeholder ?.??.?? is
     * returned instead.
     */
    public static String getVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "?.??.??";
        }
        return version;
    }

    // Android 6.0权限适配
    public static boolean isCanWriteSettings(Context context){
        return Settings.System.canWrite(context);
    }


    /**
     * Opens the system screen where the user can let this package modify system settings. NEW_TASK
     * is added because the context need not be an Activity. True only means the screen was
     * started, not that permission was granted; false when no activity handles the intent.
     */
    public static boolean openSettingsActivity(Context context){
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    public static Bitmap getWallpaper(Context context){
        WallpaperManager wm = WallpaperManager.getInstance(context);

        return ((BitmapDrawable) wm.getDrawable()).getBitmap();
    }


}
