package com.selteno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.selteno.utils.AppSession;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.State;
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

    /** The next activity the app started, past the system's permission request (an intent with no component). */
    public static Intent nextStartedActivity(Activity activity) {
        Intent next;
        do next = shadowOf(activity).getNextStartedActivity(); while (next != null && next.getComponent() == null);
        return next;
    }

    /** The phone's GPS is on and its last position is (lat, lon). */
    public static void phoneAt(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The session as the sign-in screen leaves it for this user, with the base URL given. */
    public static void signIn(AppSession session, StubServer server, State.User user, String url) {
        session.setURL(url);
        session.setCloudEC(user.cloud);
        session.setuserid(user.id);
        session.setemail(user.email);
        session.setpassword(user.password);
        session.setlogin("yes");
        if (user.cloud) {
            session.setECToken(server.state().newToken(user));
            session.setECTokenTimeOut(3600);
            session.setECTokenDateTime(new Date().getTime());
        } else {
            session.setsessionid(user.sessionKey);
        }
    }
}
