package cn.i4.box;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;
import stubs.ShadowQtNative;
import stubs.ShadowSoftKeyboard;
import stubs.ShadowUsbHost;

/** Each test is a new process of the app on a Robolectric phone, driven as Qt drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MainActivity main;

    @Before
    public void newProcess() {
        MainActivity.mDevices.clear();
        MainActivity.s_ticketBase = 0;
        ShadowQtNative.reset();
        ShadowUsbHost.reset();
        ShadowSoftKeyboard.reset();
    }

    protected MainActivity start() {
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a blocking call on a thread of its own, as Qt does, and answers once its request has gone out. */
    protected static String ask(Callable<String> call, ThrowingRunnable answer) throws Throwable {
        int before = Phone.started().size();
        FutureTask<String> qt = new FutureTask<>(call);
        new Thread(qt).start();
        while (Phone.started().size() == before) {
            Thread.sleep(10);
        }
        answer.run();
        idle();
        return qt.get(5, TimeUnit.SECONDS);
    }
}
