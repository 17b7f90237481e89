package com.selteno.backgroundservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.selteno.AppTestSupport;
import com.selteno.fragment.bottomnavigation.Bottommainactivity;
import com.selteno.utils.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.ConfigRoutes;
import stubserver.StubServer;

/** The configuration service the signed-in screens start, and the location receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    @Test
    public void signedInScreensFetchTheSessionTimeLimit() throws Exception {
        StubServer server = AppTestSupport.server();
        ConfigRoutes.timeLimit(server, 600000);
        Application app = RuntimeEnvironment.getApplication();
        AppSession session = AppSession.getInstance(app);
        session.setURL(server.baseUrl());
        try (ActivityController<Bottommainactivity> signedIn = Robolectric.buildActivity(Bottommainactivity.class).create()) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(GetConfig.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(GetConfig.class, started).create().startCommand(0, 1);
            AppTestSupport.waitUntil(() -> session.gettime().equals("600000"));
        }
    }

    @Test
    public void configServiceStopsItself() throws Exception {
        StubServer server = AppTestSupport.server();
        ConfigRoutes.timeLimit(server, 600000);
        AppSession.getInstance(RuntimeEnvironment.getApplication()).setURL(server.baseUrl());
        GetConfig service = Robolectric.buildService(GetConfig.class, new Intent()).create().startCommand(0, 1).get();
        AppTestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void locationProvidersChangeRunsTheGeofenceCheck() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Run broadcast==").size());
    }
}
