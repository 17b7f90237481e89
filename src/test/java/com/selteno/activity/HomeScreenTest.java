package com.selteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.selteno.AppTestSupport;
import com.selteno.utils.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startWithStoredCloudSiteKeyTakesTheSiteEndpointFromTheDirectory() throws Exception {
        StubServer server = AppTestSupport.server();
        server.state().addSite("HOMECLOUD01", "S1", "Home Cloud", true);
        AppSession session = AppSession.getInstance(RuntimeEnvironment.getApplication());
        session.setsitekey("HOMECLOUD01");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            AppTestSupport.waitUntil(session::getCloudEC);
            assertEquals(server.baseUrl(), session.getURL());
            assertTrue(session.getCloudEC());
        }
    }

    @Test
    public void startWithStoredLegacySiteKeyLeavesCloudMode() throws Exception {
        StubServer server = AppTestSupport.server();
        server.state().addSite("HOMELEGACY1", "L9", "Home Legacy", false);
        AppSession session = AppSession.getInstance(RuntimeEnvironment.getApplication());
        session.setsitekey("HOMELEGACY1");
        session.setCloudEC(true); // left by an earlier cloud site
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            AppTestSupport.waitUntil(() -> !session.getCloudEC());
            assertEquals(server.host(), session.getURL());
        }
    }
}
