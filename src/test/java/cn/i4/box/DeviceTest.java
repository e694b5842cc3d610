/*
 * Checks the phone-facing getters of MainActivity and ResourceHelper against values planted on
 * Robolectric's shadow services and on the stubs. The tests cover identity, the JSON device
 * summary, battery, memory, version and wallpaper, then media-store deletion and media-scanner
 * broadcasts. Each test begins from the static state AppTest resets. Values are planted after
 * start(), so the getters must read the services at the moment they are called rather than at
 * launch.
 */
package cn.i4.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.MediaProvider;
import stubs.Phone;
import stubs.ShadowWallpaper;

public class DeviceTest extends AppTest {

    /**
     * A fresh directory for each test, removed after it; the scan test builds its file tree here
     * so that the broadcast URIs point at real files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void identityComesFromThePhoneAndTheGuidStays() {
        // Two launches inside one test, with no reset between them, stand for two starts of the
        // app: the GUID taken after the first must come back unchanged after the second.
        start();
        String guid = MainActivity.getPCGuid();
        start();
        assertEquals(guid, MainActivity.getPCGuid());
        assertEquals(Build.BRAND, MainActivity.getDevBrand());
        assertEquals(Build.MODEL, MainActivity.getDevModel());
        assertEquals(Build.VERSION.SDK_INT, MainActivity.getDevVersion());

        // The name, IMEI and MAC are planted after start() on the shadows of the activity's own
        // services; the WifiManager is the application context's, the same one that DeviceHelper's
        // wifi lookup reads.
        Settings.Global.putString(main.getContentResolver(), Settings.Global.DEVICE_NAME, "Desk phone");
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("Desk phone", ResourceHelper.getDeviceCName(main));
        assertEquals("860000000000001", ResourceHelper.getImei(main));
        assertEquals("0a:1b:2c:3d:4e:5f", ResourceHelper.getMacAdderss(main));
    }

    @Test
    public void deviceInfoHoldsEveryKeyAndStopsAtTheFirstFailingOne() throws Exception {
        start();
        // The full summary holds 25 keys, and RESOLUTION is width by height of Robolectric's
        // default 320 x 470 px display.
        JSONObject info = new JSONObject(ResourceHelper.getDeviceInfo(main));
        assertEquals(25, info.length());
        assertEquals("320x470", info.getString("RESOLUTION"));

        // Without READ_PHONE_STATE, the shadow TelephonyManager throws SecurityException on the
        // IMEI read. The expected result keeps MAC but has neither IMEI nor the later TOTAL_ROM.
        // So the keys are filled in order, the first exception ends the filling, and the keys
        // written before it are still returned.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        info = new JSONObject(ResourceHelper.getDeviceInfo(main));
        assertTrue(info.has("MAC"));
        assertFalse(info.has("IMEI"));
        assertFalse(info.has("TOTAL_ROM"));
    }

    @Test
    public void batteryIsAWholePercentMemoryIsTheMachinesAndVersionAndWallpaperThePhones() throws Exception {
        start();
        // Level over scale as a whole percent: 45 of 50 gives 90, and 2 of 3 gives 66 rather than
        // 67, so the fraction is cut down, not rounded.
        Phone.battery(45, 50);
        assertEquals(90, new JSONObject(ResourceHelper.getBattery(main)).getInt("battery"));
        Phone.battery(2, 3);
        assertEquals(66, new JSONObject(ResourceHelper.getBattery(main)).getInt("battery"));

        // The expected total is the host's own RAM: the first line of /proc/meminfo is MemTotal in
        // KiB, times 1024 for bytes, shown through Formatter as the app's figure is.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
        assertEquals(Formatter.formatFileSize(main, Long.parseLong(memTotal) * 1024), ResourceHelper.getTotalMemory(main));
        assertEquals("1.0.0", ResourceHelper.getVersion(main));

        // The stub wallpaper is 40 x 30 and must come back at that size, unscaled.
        ShadowWallpaper.set(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Bitmap wallpaper = ResourceHelper.getWallpaper(main);
        assertEquals(40, wallpaper.getWidth());
        assertEquals(30, wallpaper.getHeight());
    }

    @Test
    public void mediaRowsGoByPathPrefixAndScansReachEveryFile() throws Exception {
        // The stub media provider goes in before start(), so the app's resolver already reaches it
        // when the activity is created.
        MediaProvider.install();
        start();
        for (String path : List.of("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.mp3", "/sdcard/DCIMX/d.mp4", "/sdcard/Music/c.mp3")) {
            MediaProvider.add(main, path);
        }
        // Rows are matched by plain text prefix across the image, audio and video tables.
        // /sdcard/DCIMX/d.mp4 starts with /sdcard/DCIM, so it goes along with both DCIM files, and
        // only the Music row is left.
        ResourceHelper.deleteMediaStore(main, "/sdcard/DCIM");
        Set<String> left = new HashSet<>();
        for (Uri table : List.of(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            try (Cursor rows = main.getContentResolver().query(table, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                while (rows.moveToNext()) {
                    left.add(rows.getString(0));
                }
            }
        }
        assertEquals(Set.of("/sdcard/Music/c.mp3"), left);

        // Three files at depths zero, one and two under the temp folder, kept as file URIs in the
        // form the scanner broadcasts carry.
        File top = folder.newFolder("top");
        Set<String> files = new HashSet<>();
        for (String name : List.of("x.jpg", "a/y.mp3", "a/b/z.mp4")) {
            File file = new File(top, name);
            file.getParentFile().mkdirs();
            file.createNewFile();
            files.add(Uri.fromFile(file).toString());
        }
        // One broadcast goes out for the single file, then one per file for the folder: three
        // here, including the nested a/b/z.mp4 and x.jpg a second time. The total of 4 shows
        // nothing else was broadcast in this test, and the last three must name exactly the three
        // files, in any order.
        ResourceHelper.scanFile(main, new File(top, "x.jpg").getPath());
        ResourceHelper.scanFolder(main, top.getPath());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Set<String> scanned = new HashSet<>();
        for (Intent intent : sent.subList(sent.size() - 3, sent.size())) {
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, intent.getAction());
            scanned.add(intent.getDataString());
        }
        assertEquals(4, sent.size());
        assertEquals(files, scanned);
    }
}
