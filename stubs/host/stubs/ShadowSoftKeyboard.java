/*
 * Stand-in for the soft keyboard. Robolectric reports a window's visible frame as the display's rect
 * size; while the keyboard shows, it takes its height off the bottom of that frame, and the window
 * lays out again.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;

@Implements(Display.class)
public class ShadowSoftKeyboard extends ShadowDisplay {

    private static int height;

    @RealObject
    private Display display;

    /** Shows a keyboard this many pixels high; 0 hides it. */
    public static void show(Activity activity, int px) {
        height = px;
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Implementation
    protected void getRectSize(Rect outSize) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        outSize.set(0, 0, metrics.widthPixels, metrics.heightPixels - height);
    }

    public static void reset() {
        height = 0;
    }
}
