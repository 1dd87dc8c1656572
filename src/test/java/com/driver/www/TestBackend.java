/*
 * Test helpers around the test backend and the main looper. start builds a Backend, serves it over
 * HTTP and sets driver.baseUrl to it, so it should run before the app sends requests. loggedIn
 * writes the session into SharedData, and waitFor, idle and drag drive the UI thread until a
 * result shows. The server is kept in a static field, so the next start stops the old one.
 */
package com.driver.www;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.driver.backend.Backend;
import com.driver.backend.BackendServer;
import com.driver.backend.Driver;
import com.driver.www.util.SharedData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The backend stand-in for tests: one server at a time, on a free port of 127.0.0.1. */
public final class TestBackend {
    /**
     * The one running server; only a following start ever stops it.
     */
    private static HttpServer server;

    /** A fresh Backend on a free port, holding the sample photos; points the app at it ({@code driver.baseUrl}). */
    public static Backend start(JsonObject data) {
        if (server != null) {
            server.stop(0);
        }
        Backend backend = new Backend(data);
        backend.loadPhotos(Paths.get("stubs/backend/photo"));
        // Port 0 lets the system pick a free port, and the real port is then read back from the
        // server address to build the URL.
        server = BackendServer.start(0, backend);
        System.setProperty("driver.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/lsm/");
        return backend;
    }

    public static JsonObject data(String json) {
        return new Gson().fromJson(json, JsonObject.class);
    }

    /** Logs the phone in on the stand-in and stores the session as the login screen does. */
    public static Driver loggedIn(Backend backend, String phone) {
        // Uses the backend's own sign-in, so the stored token is one the backend accepts until
        // another signIn for the phone replaces it.
        Driver d = backend.signIn(phone);
        SharedData.getInstance().set("driver_id", d.id);
        SharedData.getInstance().set("driver_token", d.token);
        SharedData.getInstance().set("user_phone", d.phone);
        return d;
    }

    /** Runs the main looper and waits (at most 10 s) until cond holds; fails if it never does. */
    public static void waitFor(BooleanSupplier cond) {
        // A wall-clock deadline, because HTTP replies arrive on other threads and the looper has
        // to be idled again and again while they come in.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                // A short pause between idles lets background threads post their results without a
                // busy loop.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger moved over v by (dx, dy) and lifted after a pause, so there is no fling; then frames and timers run. */
    public static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The finger starts 5 px inside the edge it moves away from: a leftward drag (dx < 0) on a
        // 100 px wide view starts at x = 95 and ends at 95 + dx.
        float x = dx < 0 ? v.getWidth() - 5 : 5, y = dy < 0 ? v.getHeight() - 5 : 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves 10 ms apart split the distance evenly; for example, dx = -80 moves the
        // finger -10 px per step.
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8, 0));
        }
        // The last move is at t + 80 and the up at t + 1000, so the tracked velocity is close to
        // zero when the finger lifts.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Two seconds of looper time let scroll animations and delayed callbacks finish before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
