package com.alrevo.run;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.User;
import com.alrevo.run.server.BackendServer;
import com.alrevo.run.util.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * One backend replacement for the whole test JVM (ServiceGenerator reads api.base.url once; the
 * WeChat and map web API clients read theirs likewise), with
 * what it prints kept, so a test can read the SMS code it logs.
 */
public final class TestBackend {
    private static BackendServer server;
    private static ActivityController<MainIndexActivity> main;
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    public static synchronized BackendServer start() throws IOException {
        if (server == null) {
            // Robolectric is the Android host here: let Retrofit see it, so answers come back on the
            // main looper as on a device (Retrofit picks its Android platform by this property).
            System.setProperty("java.vm.name", "Dalvik");
            PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override public void write(int b) { out.write(b); synchronized (log) { log.write(b); } }
                @Override public void write(byte[] b, int off, int len) { out.write(b, off, len); synchronized (log) { log.write(b, off, len); } }
            }, true));
            server = BackendServer.start(0);
            System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
            // The same server stands in for WeChat's sign-in and the AMap web API.
            System.setProperty("wechat.api.base.url", "http://127.0.0.1:" + server.port() + "/weixin/");
            System.setProperty("map.api.base.url", "http://127.0.0.1:" + server.port() + "/amap/");
        }
        return server;
    }

    /** Signs a phone in through the app's own API classes and keeps the session as the app does. */
    public static User signIn(String phone) throws Exception {
        start();
        ServiceGenerator.INSTANCE.getUserService().validCode(phone, 1).execute();
        User user = ServiceGenerator.INSTANCE.getUserService().signIn(phone, smsCode(phone), "").execute().body().getData();
        PreferenceManager.INSTANCE.setUserToken(user.getToken());
        PreferenceManager.INSTANCE.setUser(user);
        return user;
    }

    /** The last SMS code the server logged for this phone, waiting for it to come. */
    public static String smsCode(String phone) throws Exception {
        return waitFor(() -> {
            String text;
            synchronized (log) { text = log.toString("UTF-8"); }
            Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(text);
            String code = null;
            while (m.find()) code = m.group(1);
            return code;
        });
    }

    /**
     * The next activity the app started, past the splash BaseApplication's watcher re-shows over a
     * screen opened from cold (as each test opens its screen); null when there is none.
     */
    public static Intent started() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getBooleanExtra(SplashScreenActivity.isLoggedIn(), false));
        return next;
    }

    public static Intent nextStarted() throws Exception {
        return waitFor(TestBackend::started);
    }

    /** Runs the main looper (where Retrofit answers and timed UI messages land) until check gives a value. */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = check.call();
            if (value != null) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing came in 15 s");
    }

    /** Lets pending answers arrive when a test expects nothing to happen. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Opens the main screen as the launcher does; the test's @After closes it with closeMain. */
    public static ActivityController<MainIndexActivity> openMain(Intent intent) {
        main = Robolectric.buildActivity(MainIndexActivity.class, intent).setup();
        return main;
    }

    /**
     * Closes the main screen a test opened: its tab fragments are the process's cached ones
     * (FragmentCache) and stay registered on the EventBus until their screen goes.
     */
    public static void closeMain() {
        if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
        main = null;
    }

    /** Taps a control as a finger does: after its layout pass it must show, at least 40 dp each way. */
    public static void tap(View control) {
        float dp = control.getResources().getDisplayMetrics().density;
        if (!control.isShown() || control.getWidth() < 40 * dp || control.getHeight() < 40 * dp) {
            throw new AssertionError(control.getResources().getResourceEntryName(control.getId()) + " shows "
                    + control.getWidth() + "x" + control.getHeight() + " px, too small to tap");
        }
        control.performClick();
    }

    /** Drags across a view as a finger does: down at one point, one move and up at the other. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
