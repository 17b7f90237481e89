package com.selteno;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selteno.utils.AppSession;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the replacement server (started once, trusted, every app host pointed at it), a fresh session, waiting for replies. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The shared replacement server; call before the app starts. Also drops the session the last test left. */
    public static StubServer server() throws Exception {
        Field instance = AppSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return StubServer.shared();
    }

    /** Runs the main looper until the condition holds (Volley replies arrive on it), at most 20 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
