package com.lanletix.memo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanletix.memo.activity.SplashActivity;
import com.lanletix.memo.net.SocketManager;
import com.lanletix.memo.service.DaemonService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import memo.server.MemoServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the app under Robolectric the way Android would: the services the app starts are created and
 * started, each activity it starts is created and shown on top (results go back to the caller), the
 * main looper runs, and the app talks over a real socket to the server stand-in on this machine.
 */
public class Phone {

    private static MemoServer sServer;

    /**
     * The one server stand-in of this JVM, started here unless -Dhost names a running one;
     * -Dhost/-Dport point the app at it before Config loads.
     */
    public static synchronized MemoServer server() {
        if (sServer == null && System.getProperty("host") == null) {
            try {
                java.net.ServerSocket probe = new java.net.ServerSocket(0);
                int port = probe.getLocalPort();
                probe.close();
                File data = java.nio.file.Files.createTempDirectory("memo-server").toFile();
                sServer = new MemoServer(port, data).start();
                sServer.quiet = !Boolean.getBoolean("serverLog");
                System.setProperty("host", "127.0.0.1");
                System.setProperty("port", String.valueOf(port));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sServer;
    }

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;
        final Intent intent;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<String> seen = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private File shots;
    private Activity anyActivity;
    private Activity lastShown;

    public Phone() {
        server();
        // a new process: the app's singletons that keep a Context or a user start empty
        for (Class<?> c : new Class<?>[]{com.lanletix.memo.service.UserService.class,
                com.lanletix.memo.service.CacheService.class, com.lanletix.memo.net.FileLoader.class,
                com.lanletix.memo.net.ChatFileLoader.class, com.lanletix.memo.net.VideoAndAudioLoader.class,
                com.lanletix.memo.net.SimpleImageLoader.class}) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("sInstance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        // and so do the app's one audio player and the libraries' caches that keep the last run's
        // folders (Glide's disk cache, FileProvider's roots)
        setStatic(com.lanletix.memo.audio.MediaController.class, "mMediaPlayer", null);
        setStatic(com.bumptech.glide.Glide.class, "glide", null);
        setStatic(com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.class, "wrapper", null);
        setStatic(android.support.v4.content.FileProvider.class, "sCache", new HashMap<>());
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Makes a user on the server as registration would, with this phone as its device; returns the UID. */
    public String user(String account, String password, String name) {
        MemoServer server = server();
        synchronized (server.store()) {
            String uid = server.store().newId();
            com.google.gson.JsonObject u = new com.google.gson.JsonObject();
            for (String[] kv : new String[][]{{"UID", uid}, {"Account", account}, {"Password", password},
                    {"UserName", name}, {"Gender", "0"}, {"Portrait", "0"}, {"Signature", ""},
                    {"Authentication", "0"}, {"Background", "0"}, {"BKGround", "0"}, {"BirthDay", ""},
                    {"EquipmentID", com.lanletix.common.widget.utility.DeviceUtility.getDeviceId(app)}}) {
                u.addProperty(kv[0], kv[1]);
            }
            server.store().users.put(uid, u);
            server.store().save();
            return uid;
        }
    }

    /**
     * Starts the program as a user who has logged in before (guides seen, user kept), and returns
     * the main screen it reaches.
     */
    public com.lanletix.memo.activity.main.NewMainActivity startAs(String uid) {
        com.lanletix.memo.tools.SharedPreferenceUtility.setAppOpen(app, true);
        com.lanletix.memo.tools.SharedPreferenceUtility.setAppMainPageOpen(app, true);
        com.lanletix.memo.modle.entity.UserInfoBean user = new com.lanletix.memo.modle.entity.UserInfoBean();
        user.setUID(uid);
        com.lanletix.memo.service.UserService.getInstance(app).setUser(user);
        start();
        return waitFor(com.lanletix.memo.activity.main.NewMainActivity.class, 20000);
    }

    /** Writes a PNG of each new screen into dir and prints its name. */
    public Phone screenshotsTo(File dir) {
        shots = dir;
        dir.mkdirs();
        return this;
    }

    /** The Application of the last start; Robolectric makes one per test, and onCreate ran for it. */
    private static Application sStartedApp;

    /** Starts the program: the services the Application started, then the LAUNCHER activity. */
    public Phone start() {
        // a second start in one test is a new process: the Application starts its services again
        if (sStartedApp == app) app.onCreate();
        sStartedApp = app;
        startServices();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        push(launch, null, -1);
        pump(100);
        return this;
    }

    /** Ends the run: destroys the activities and services and drops the connection. */
    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        stack.clear();
        for (ServiceController<? extends Service> s : services.values()) {
            try {
                s.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        services.clear();
        SocketManager.getInstance().stop();
        // a connection SocketManager.stop cannot close (one still being made) stays open: the
        // server forgets this run's connections, or pushes meant for them (announcements go to
        // everyone online) would reach the next run; a server started outside (-Dhost) is left alone
        MemoServer server = server();
        if (server != null) {
            synchronized (server.store()) {
                for (String uid : server.store().users.keySet()) {
                    MemoServer.Conn c = server.online(uid);
                    if (c != null) c.unbind();
                }
            }
        }
        DaemonService.sStatus = "0";
        DaemonService.mCurretStatus = DaemonService.ConnectionStatus.NO;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper and the app's threads for about ms of real time. */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until cond holds; fails after timeoutMs of real time. */
    public void until(String what, long timeoutMs, BooleanSupplier cond) {
        // a slow or busy machine gets three times the time a test names
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (top: "
                        + (top() == null ? null : top().getClass().getSimpleName()) + ")");
            }
            step();
        }
    }

    /** Runs until an activity of this class is on top, and returns it. */
    public <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) {
        until(cls.getSimpleName(), timeoutMs, () -> cls.isInstance(top()));
        return cls.cast(top());
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        startServices();
        startActivities();
        finishActivities();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void startServices() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = i.getComponent();
            if (c == null) continue;
            ServiceController<? extends Service> s = services.get(c.getClassName());
            if (s == null) {
                s = Robolectric.buildService(serviceClass(c.getClassName()), i).create();
                services.put(c.getClassName(), s);
            }
            s.withIntent(i).startCommand(0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void startActivities() {
        if (anyActivity == null) return;
        ShadowActivity.IntentForResult next;
        // the started-activity log is app-wide; any activity's shadow reads it
        while ((next = shadowOf(anyActivity).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            Intent intent = next.intent;
            if (intent.getComponent() == null) {
                log("(no screen here for " + intent + ")");
                outside.add(intent);
                continue;
            }
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            push(intent, caller, next.requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Entry caller, int requestCode) {
        String name = intent.getComponent().getClassName();
        // singleTask (NewMainActivity): an instance in the stack is brought to the top with the intent
        for (int i = 0; i < stack.size(); i++) {
            Entry e = stack.get(i);
            if (e.controller.get().getClass().getName().equals(name) && isSingleTask(name)) {
                while (stack.size() > i + 1) {
                    stack.remove(stack.size() - 1).controller.pause().stop().destroy();
                }
                e.controller.newIntent(intent).restart().start().resume();
                return;
            }
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            caller = null;
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.controller.get().isFinishing()) top.controller.pause();
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        anyActivity = c.get();
        c.setup();
        if (top != null && !top.controller.get().isFinishing()) top.controller.stop();
        stack.add(new Entry(c, caller, requestCode, intent));
        shown(c.get());
    }

    private static boolean isSingleTask(String name) {
        return name.endsWith(".NewMainActivity");
    }

    private void finishActivities() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            stack.remove(i);
            changed = true;
            ShadowActivity sa = shadowOf(a);
            if (!a.isDestroyed()) e.controller.pause().stop().destroy();
            if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
                shadowOf(e.caller.controller.get()).receiveResult(e.intent, sa.getResultCode(), sa.getResultIntent());
            }
        }
        if (changed && !stack.isEmpty()) {
            Entry top = stack.get(stack.size() - 1);
            Activity a = top.controller.get();
            if (!a.isFinishing() && a != lastShown) {
                top.controller.restart().start().resume();
                shown(a);
            }
        }
    }

    private void shown(Activity a) {
        lastShown = a;
        String name = a.getClass().getSimpleName();
        seen.add(name);
        if (shots == null) return;
        log("screen: " + name);
        for (int i = 0; i < 20; i++) { // lets images loading on other threads arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        View root = a.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File f = new File(shots, String.format("%02d-%s.png", seen.size(), name));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        log("  wrote " + f);
    }

    /**
     * The intents started for screens outside the app (camera, system pickers), oldest first; a test
     * plays that screen and answers with shadowOf(caller).receiveResult(intent, code, data).
     */
    public List<Intent> outside() {
        return outside;
    }

    /** The screens shown so far, in order. */
    public List<String> seen() {
        return seen;
    }

    private static void log(String line) {
        System.out.println("[phone] " + line);
    }
}
