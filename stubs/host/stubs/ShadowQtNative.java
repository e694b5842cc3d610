/*
 * Stand-in for Qt's native side: MainActivity's native methods, which Qt's C++ code implements. Each
 * call is printed and recorded for tests.
 */
package stubs;

import cn.i4.box.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowQtNative extends ShadowActivity {

    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void callCppHotplugin(int action, String devid, String serial) {
        record("callCppHotplugin(" + action + ", " + devid + ", " + serial + ")");
    }

    @Implementation
    protected static void notifiedKeyboardHeight(double height) {
        record("notifiedKeyboardHeight(" + height + ")");
    }

    public static void reset() {
        calls.clear();
    }

    private static synchronized void record(String call) {
        calls.add(call);
        System.out.println("native " + call);
    }
}
