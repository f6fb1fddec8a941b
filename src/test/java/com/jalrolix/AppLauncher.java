package com.jalrolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.jalrolix.common.global.ServerConfig;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the program here, and its device: not a test (surefire skips it unless asked).
 * It starts the stand-in server of stubs/server, resolves the launcher activity from the manifest
 * and runs it under Robolectric, following every activity the app starts, running the app's
 * timers and showing its dialogs and popups. Commands come from -Dapp.script="a;b;c" or, with
 * -Dapp.stdin=true, one a line from standard input:
 * dump | click ID|TEXT | touch ID | text ID VALUE | wait MS | back | fix LAT LNG | shot FILE | recreate | quit
 * As a device's camera app would, it answers the app's image-capture requests (answerCamera).
 * Its screen, the tests' too, is set in robolectric.properties (w360dp-h640dp-xhdpi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static Process server;
    private static String serverUrl;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(r.wasSuccessful() ? "launcher finished" : "launcher FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1); // Robolectric's main thread is not a daemon
    }

    /** Starts python3 stubs/server/server.py --port 0 and returns its base URL, or null without it. */
    public static synchronized String startServer() throws Exception {
        File script = new File("stubs/server/server.py");
        if (!script.exists()) return null;
        if (server != null && serverUrl != null) return serverUrl; // started by an earlier test
        if (server == null) {
            File data = Files.createTempDirectory("dms-server").toFile();
            server = new ProcessBuilder("python3", script.getPath(), "--port", "0", "--data", data.getPath())
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        }
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            int at = line.indexOf("127.0.0.1:");
            if (line.startsWith("listening on") && at >= 0) {
                String url = "http://" + line.substring(at).trim() + "/";
                System.setProperty("dms.server.url", url);
                new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
                return serverUrl = url;
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
        server = null;
        serverUrl = null;
    }

    @Test
    public void launch() throws Exception {
        startApp();
        if (Boolean.getBoolean("app.stdin")) {
            System.out.println("commands: dump | click ID|TEXT | touch ID | text ID VALUE | wait MS | back | fix LAT LNG | shot FILE | recreate | quit");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) run(line.trim());
            return;
        }
        for (String c : System.getProperty("app.script", "dump").split(";")) {
            if (c.trim().equals("quit")) break;
            run(c.trim());
        }
    }

    /** Starts the stand-in server and the manifest's launcher activity, as a person opens the app. */
    public void startApp() throws Exception {
        String url = startServer();
        System.out.println("stand-in server: " + (url == null ? "none" : url));
        if (url != null) ServerConfig.applyServer(url); // as LinkServersPopup switches the server
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        forgetFileProviderRoots();
        // the person on the device allows what the app asks for
        String[] asked = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // a phone in the field has its location on, by GPS and by network
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the display shows a frame when time passes, as a device's does (unpaused, Robolectric draws
        // each frame the moment one is asked for, and a list's smooth scroll that cannot move then
        // keeps the main looper busy for ever)
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        start(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), intent);
    }

    private void start(Class<? extends Activity> cls, Intent intent) {
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        System.out.println("started " + cls.getName());
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper's due tasks and follows the activities that were started or finished. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            // a frame passes: the screen is drawn before the person looks at it or taps it
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            Intent next = null;
            for (ActivityController<? extends Activity> c : stack) {
                Intent i = shadowOf(c.get()).getNextStartedActivity();
                if (i != null) next = i;
            }
            boolean changed = answerCamera();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    System.out.println("cannot start " + next.getComponent().getClassName() + ": not in the build");
                    continue;
                }
                stack.get(stack.size() - 1).pause().stop();
                start(cls, next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    ActivityController<? extends Activity> c = stack.remove(i);
                    System.out.println("finished " + c.get().getClass().getName());
                    c.pause().stop().destroy();
                    if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
            }
            if (!changed || stack.isEmpty()) return;
        }
    }

    /**
     * The device's camera app: answers each image-capture request as a camera does, writing a photo
     * to the EXTRA_OUTPUT the app gives (a content or file uri) and returning RESULT_OK; without
     * EXTRA_OUTPUT it returns the small picture in the result's "data". Other requests are left.
     */
    private boolean answerCamera() throws Exception {
        if (stack.isEmpty()) return false;
        ShadowActivity shadow = shadowOf(current());
        boolean answered = false;
        for (ShadowActivity.IntentForResult r; (r = shadow.peekNextStartedActivityForResult()) != null
                && MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction()); ) {
            shadow.getNextStartedActivityForResult();
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF3A7BD5);
            Object target = r.intent.getExtras() == null ? null : r.intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
            Intent result = new Intent();
            if (target != null) {
                try (OutputStream out = new FileOutputStream(fileOf(target))) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else {
                result.putExtra("data", photo);
            }
            System.out.println("camera: took a photo" + (target == null ? "" : " into " + target));
            shadow.receiveResult(r.intent, Activity.RESULT_OK, result);
            answered = true;
        }
        return answered;
    }

    /**
     * A fresh device: the file providers' cached roots (static, so kept by the JVM from an earlier
     * test's storage) are forgotten, and the provider finds this run's storage again.
     */
    private static void forgetFileProviderRoots() throws Exception {
        android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        if (info.providers == null) return;
        for (android.content.pm.ProviderInfo provider : info.providers)
            for (Class<?> c = Class.forName(provider.name); c != null; c = c.getSuperclass()) {
                try {
                    Field cache = c.getDeclaredField("sCache");
                    cache.setAccessible(true);
                    ((java.util.Map<?, ?>) cache.get(null)).clear();
                    break;
                } catch (NoSuchFieldException e) {
                    // look in the provider's superclass
                }
            }
    }

    /**
     * The file behind a camera target: a file uri or path as it is, a content uri through the app's
     * file provider (its path strategy, as the provider itself opens it; Robolectric's file
     * descriptors cannot be closed on this JVM).
     */
    private static File fileOf(Object target) throws Exception {
        Uri uri = target instanceof Uri ? (Uri) target : Uri.fromFile(new File(target.toString()));
        if (!"content".equals(uri.getScheme())) return new File(uri.getPath());
        android.content.pm.ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(uri.getAuthority(), 0);
        for (Class<?> c = Class.forName(info.name); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Method m = c.getDeclaredMethod("getPathStrategy", android.content.Context.class, String.class);
                m.setAccessible(true);
                Object strategy = m.invoke(null, RuntimeEnvironment.getApplication(), uri.getAuthority());
                java.lang.reflect.Method f = strategy.getClass().getMethod("getFileForUri", Uri.class);
                f.setAccessible(true);
                return (File) f.invoke(strategy, uri);
            } catch (NoSuchMethodException e) {
                // look in the provider's superclass
            }
        }
        throw new IllegalStateException("no file behind " + uri);
    }

    /** Runs one command (see the class comment), then lets the app settle. */
    public void run(String cmd) throws Exception {
        String[] p = cmd.split("\\s+", 3);
        System.out.println("> " + cmd);
        switch (p[0]) {
            case "dump":
                System.out.println("activity " + current().getClass().getName());
                dump(top(), "");
                String toast = ShadowToast.getTextOfLatestToast();
                if (toast != null) System.out.println("toast \"" + toast + "\"");
                break;
            case "click": click(cmd.substring(6).trim()); break;
            case "touch": touch(find(top(), p[1])); break;
            case "text": ((TextView) find(top(), p[1])).setText(p.length > 2 ? p[2] : ""); break;
            case "wait": waitFor(Long.parseLong(p[1])); break;
            case "back": back(); break;
            case "fix": fix(Double.parseDouble(p[1]), Double.parseDouble(p[2])); break;
            case "shot": shot(p[1]); break;
            case "recreate": recreate(); break;
            case "": break;
            default: System.out.println("unknown command");
        }
        settle();
        if (stack.isEmpty()) System.out.println("the app has closed");
    }

    /**
     * The screen turns: the top activity is saved, destroyed and made anew from its saved state.
     * Its new window is drawn at once (Robolectric's recreate needs the frame before it gives focus),
     * once the screen has settled.
     */
    private void recreate() throws Exception {
        waitFor(100);
        ShadowChoreographer.setPaused(false);
        try {
            stack.get(stack.size() - 1).recreate();
        } finally {
            ShadowChoreographer.setPaused(true);
        }
    }

    /** Lets MS of the app's time pass, in steps, while its background threads run in real time. */
    private void waitFor(long ms) throws Exception {
        for (long done = 0; done < ms; done += 100) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
            settle();
        }
        // a slower machine: the person looks once the app's background loads and requests are done
        for (long end = System.currentTimeMillis() + 30000; busy(); ) {
            if (System.currentTimeMillis() > end) {
                System.out.println("the app is still busy after " + ms + " ms and 30 s more");
                return;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            settle();
        }
    }

    /** Whether an AsyncTask of the app or its HTTP worker (ApiClient) is running. */
    private static boolean busy() {
        if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) return true;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (!t.getKey().getName().equals("ApiClient")) continue;
            for (StackTraceElement e : t.getValue()) if (e.getMethodName().equals("getTask")) return false;
            return true;
        }
        return false;
    }

    /** The device's GPS gives a position fix there. */
    private static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private Bitmap frame;

    private Bitmap draw(View root) {
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
            frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        frame.eraseColor(0);
        root.draw(new Canvas(frame));
        return frame;
    }

    private void back() {
        View top = top();
        if (top != current().getWindow().getDecorView()) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else {
            current().onBackPressed();
        }
    }

    private void click(String target) {
        View v = find(top(), target);
        if (v == null) {
            System.out.println("  no view " + target);
            return;
        }
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView && !v.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (!v.isEnabled()) {
            System.out.println("  disabled " + target); // a finger's tap does nothing there
            return;
        }
        v.performClick();
    }

    /** A finger's tap on the view's middle: the down, then the up only if the view took the down, as a window delivers them. */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        if (v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0)))
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** The topmost shown window: a dialog or popup over the current activity, else the activity. */
    public View top() {
        View decor = current().getWindow().getDecorView();
        View top = decor;
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<?> views = new ArrayList<>((List<?>) f.get(global));
            List<View> decors = new ArrayList<>();
            for (ActivityController<? extends Activity> c : stack) decors.add(c.get().getWindow().getDecorView());
            for (Object o : views) {
                View v = (View) o;
                if (!decors.contains(v) && v.isShown() && v.getContext() != null) top = v;
            }
        } catch (ReflectiveOperationException e) {
            System.out.println("  windows unreadable: " + e);
        }
        return top;
    }

    public static View find(View root, String target) {
        int id = root.getResources().getIdentifier(target, "id", root.getContext().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        return v != null ? v : findText(root, target);
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private void shot(String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw(top()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  wrote " + file);
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text
                + " [" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
