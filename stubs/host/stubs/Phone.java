/*
 * Stand-in for the phone's own events around the app under Robolectric: what activities were started,
 * apps installed, the battery's sticky broadcast and the permissions a user grants.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class Phone {

    /** Every activity start so far, oldest first, with its request code. */
    public static List<ShadowActivity.IntentForResult> started() {
        return ReflectionHelpers.getField(Shadow.extract(InstrumentationRegistry.getInstrumentation()),
                "startedActivitiesForResults");
    }

    /** The newest activity start towards the package, or null. */
    public static Intent lastStartedTowards(String packageName) {
        List<ShadowActivity.IntentForResult> all = started();
        for (int i = all.size() - 1; i >= 0; i--) {
            Intent intent = all.get(i).intent;
            String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
            if (packageName.equals(target)) {
                return intent;
            }
        }
        return null;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** The permissions a user grants when the app asks. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The system's sticky ACTION_BATTERY_CHANGED. */
    public static void battery(int level, int scale) {
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
