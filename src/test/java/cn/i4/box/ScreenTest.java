/*
 * Checks MainActivity's window side: soft-keyboard reports to native code, status-bar and screen
 * figures, status-bar modes, the settings and installer screens it opens, and quitting. The
 * figures rest on Robolectric's default 320 x 470 px window. Started activities are read back from
 * the stub Phone's list, newest last.
 */
package cn.i4.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubs.Phone;
import stubs.ProcessExit;
import stubs.ShadowQtNative;
import stubs.ShadowSoftKeyboard;

public class ScreenTest extends AppTest {

    /**
     * The intent and request code of the newest start, so each check reads what the call just
     * before it opened.
     */
    private static ShadowActivity.IntentForResult lastStarted() {
        List<ShadowActivity.IntentForResult> started = Phone.started();
        return started.get(started.size() - 1);
    }

    @Test
    public void keyboardReportsItsShareOfTheWindowOncePerLayoutAndNothingUnder200px() {
        start();
        // Listening twice must not double the reports: two keyboard heights give exactly two
        // native calls.
        MainActivity.listenKeyboardHeight();
        MainActivity.listenKeyboardHeight();
        // 300 px is reported as its share of the window without the status bar, (300 - 24) / 470 ≈
        // 0.587. 100 px is below 200 px and counts as no keyboard, so it is reported as 0.0.
        ShadowSoftKeyboard.show(main, 300);
        ShadowSoftKeyboard.show(main, 100);
        // Robolectric's window is 470 px high under a 24 px status bar.
        assertEquals(List.of("notifiedKeyboardHeight(" + (300 - 24) / 470.0 + ")", "notifiedKeyboardHeight(0.0)"),
                ShadowQtNative.calls);
    }

    @Test
    public void screenAndStatusBarFiguresAndModes() {
        start();
        // The same 24 px bar as a share of the 470 px height, about 0.051, and in pixels from both
        // the instance getter and the static one.
        assertEquals(24 / 470.0, main.getStatusBarHeight(), 1e-9);
        assertEquals(24, main.getStatusBarHeightPixel());
        assertEquals(24, MainActivity.getBarHeight());
        assertEquals(320, main.getScreenWidth());
        assertEquals(470, main.getScreenHeight());

        View decor = main.getWindow().getDecorView();
        // Mode 0 asks for dark status-bar icons (the light-status-bar flag) on top of full-screen
        // layout; mode 1 keeps only the layout flag. idle() lets anything queued on the main
        // looper run before the flags are read.
        MainActivity.setStatusBarMode(0);
        idle();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility());
        MainActivity.setStatusBarMode(1);
        idle();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
    }

    @Test
    public void settingsScreensOpenForThisAppAndPermissionsAreThePhones() {
        start();
        // Both settings screens open for this app's package through a package: URI. The
        // unknown-sources screen goes out with request code 1, and openSettingsActivity returns
        // true and opens the write-settings screen.
        main.openPermisionSetting();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastStarted().intent.getAction());
        assertEquals("package:cn.i4.box", lastStarted().intent.getDataString());
        MainActivity.goToSetUnknowAppPermission();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, lastStarted().intent.getAction());
        assertEquals(1, lastStarted().requestCode);
        assertTrue(ResourceHelper.openSettingsActivity(main));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, lastStarted().intent.getAction());
        assertEquals("package:cn.i4.box", lastStarted().intent.getDataString());

        // Installing from unknown sources stays off until the shadow PackageManager allows it,
        // while writing settings is expected to be allowed with no setup.
        assertFalse(MainActivity.hasUnknownAppPermission());
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(MainActivity.hasUnknownAppPermission());
        assertTrue(ResourceHelper.isCanWriteSettings(main));
    }

    @Test
    public void installApkHandsTheFileToTheInstallerThroughTheFileProvider() {
        start();
        MainActivity.installApk("/some/file.apk");
        Intent install = lastStarted().intent;
        assertEquals(2, lastStarted().requestCode);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://cn.i4.box.fileprovider/root/some/file.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void quitAppFinishesAndEndsTheProcess() {
        start();
        // The trap records the exit status instead of ending the test JVM, and release in finally
        // undoes it even when quitApp throws. After the call, the activity must be finishing and
        // the status must be 0.
        ProcessExit exit = ProcessExit.trap();
        try {
            MainActivity.quitApp();
        } finally {
            exit.release();
        }
        assertTrue(main.isFinishing());
        assertEquals(0, exit.status);
    }
}
