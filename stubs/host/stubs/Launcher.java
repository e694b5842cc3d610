/*
 * The start: a launcher that plays Qt's side and the phone's events on a Robolectric phone. It reads
 * lines on standard input: "start" launches MainActivity; "Class.method arg..." calls a method of
 * cn.i4.box as Qt's JNI does, on a thread of its own; the rest are phone events (usb, keyboard,
 * wechat, weibo, battery, media, wallpaper). After each line it prints what the app did towards its
 * hosts: activities started, broadcasts, toasts and USB permission requests (native calls print as
 * they happen).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import cn.i4.box.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Calls run one after another on this single thread, so a call that blocks holds back every
     * later call; under JNI each call runs on whichever native thread makes it, so Qt's calls can
     * overlap.
     */
    private final ExecutorService qt = Executors.newSingleThreadExecutor();
    private final List<Future<String>> calls = new ArrayList<>();
    private MainActivity main;
    private int starts, broadcasts, toasts, requests;

    @Test
    public void run() throws Exception {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("process ended"
                + (main != null && main.isFinishing() ? ", MainActivity finishing" : ""))));
        Phone.grantPermissions();
        MediaProvider.install();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                handle(line.split("\\s+"));
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            settle(2000);
        }
        settle(5000);
        qt.shutdownNow();
    }

    private void handle(String[] w) throws Exception {
        switch (w[0]) {
            case "start":
                main = Robolectric.buildActivity(MainActivity.class).setup().get();
                break;
            case "usb":
                int bus = Integer.parseInt(w[2]), address = Integer.parseInt(w[3]);
                if (w[1].equals("attach")) {
                    ShadowUsbHost.attach(bus, address, w[4], w.length > 5 && w[5].equals("granted"));
                } else if (w[1].equals("detach")) {
                    ShadowUsbHost.detach(bus, address);
                } else {
                    ShadowUsbHost.answer(bus, address, w[1].equals("allow"));
                }
                break;
            case "keyboard":
                ShadowSoftKeyboard.show(main, Integer.parseInt(w[1]));
                break;
            case "wechat":
                if (w[1].equals("install")) {
                    WeChatApp.install();
                } else {
                    WeChatApp.answer(w[2]);
                }
                break;
            case "weibo":
                if (w[1].equals("install")) {
                    WeiboApp.install();
                } else {
                    WeiboApp.answer(main, Arrays.copyOfRange(w, 2, w.length));
                }
                break;
            case "battery":
                Phone.battery(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                break;
            case "media":
                MediaProvider.add(RuntimeEnvironment.getApplication(), w[2]);
                break;
            case "wallpaper":
                ShadowWallpaper.set(Bitmap.createBitmap(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Bitmap.Config.ARGB_8888));
                break;
            default:
                call(w);
                return;
        }
        // What the launcher itself broadcast for a phone event is not the app's.
        broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
    }

    /** Calls Class.method on Qt's thread: a Context parameter gets the activity, the rest are parsed from the words. */
    private void call(String[] w) throws Exception {
        int dot = w[0].lastIndexOf('.');
        Class<?> type = Class.forName("cn.i4.box." + w[0].substring(0, dot));
        String name = w[0].substring(dot + 1);
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            long contexts = Arrays.stream(params).filter(p -> p == Context.class).count();
            if (method.getName().equals(name) && params.length - contexts == w.length - 1) {
                Object[] args = new Object[params.length];
                for (int i = 0, word = 1; i < params.length; i++) {
                    args[i] = params[i] == Context.class ? (main != null ? main : RuntimeEnvironment.getApplication())
                            : parse(params[i], w[word++]);
                }
                Object target = Modifier.isStatic(method.getModifiers()) ? null : main;
                String called = w[0] + "(" + String.join(", ", Arrays.copyOfRange(w, 1, w.length)) + ")";
                calls.add(qt.submit(() -> called + " = " + invoke(method, target, args)));
                return;
            }
        }
        throw new NoSuchMethodException(w[0] + " with " + (w.length - 1) + " arguments");
    }

    private static Object parse(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return word;
    }

    private static String invoke(Method method, Object target, Object[] args) throws IllegalAccessException {
        try {
            Object result = method.invoke(target, args);
            if (method.getReturnType() == void.class) {
                return "ok";
            } else if (result instanceof byte[]) {
                StringBuilder hex = new StringBuilder();
                for (byte b : (byte[]) result) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } else if (result instanceof Bitmap) {
                return "Bitmap " + ((Bitmap) result).getWidth() + "x" + ((Bitmap) result).getHeight();
            }
            return String.valueOf(result);
        } catch (InvocationTargetException e) {
            return e.getCause().getClass().getName() + ": " + e.getCause().getMessage();
        }
    }

    /** Runs the main looper until the pending calls return or the time is up, printing what happened. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Iterator<Future<String>> it = calls.iterator(); it.hasNext(); ) {
                Future<String> call = it.next();
                if (call.isDone()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    report();
                    System.out.println(call.get());
                    it.remove();
                }
            }
            if (calls.isEmpty()) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        report();
    }

    private void report() {
        List<ShadowActivity.IntentForResult> started = Phone.started();
        for (; starts < started.size(); starts++) {
            ShadowActivity.IntentForResult start = started.get(starts);
            System.out.println("activity started: " + describe(start.intent)
                    + (start.requestCode >= 0 ? " requestCode=" + start.requestCode : ""));
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("broadcast: " + describe(sent.get(broadcasts)));
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (; requests < ShadowUsbHost.requests.size(); requests++) {
            System.out.println("usb permission request: " + ShadowUsbHost.requests.get(requests));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder();
        s.append("action=").append(intent.getAction());
        if (intent.getData() != null) {
            s.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            s.append(" type=").append(intent.getType());
        }
        if (intent.getComponent() != null) {
            s.append(" component=").append(intent.getComponent().flattenToShortString());
        }
        if (intent.getPackage() != null) {
            s.append(" package=").append(intent.getPackage());
        }
        s.append(" flags=0x").append(Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : new java.util.TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                s.append(" ").append(key).append("=")
                        .append(value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : value);
            }
        }
        return s.toString();
    }
}
