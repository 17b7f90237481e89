package com.selteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.selteno.AppTestSupport;
import com.selteno.utils.AppSession;
import com.selteno.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

/**
 The push service as Firebase drives it: found by its MESSAGING_EVENT filter and handed the intents
 the push service delivers (a new token, a data message).
*/
@RunWith(RobolectricTestRunner.class)
@Config(application = PushMessagesTest.RecordingApplication.class)
public class PushMessagesTest {

    /** The app's application class, with the access updates it is asked for counted (tests only). */
    public static class RecordingApplication extends MyApplication {
        int accessUpdates;

        @Override
        public void updateAccesses() {
            accessUpdates++;
        }
    }

    private static MyFirebaseMessagingService pushService() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo found = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), found.serviceInfo.name);
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static Intent newToken(String token) {
        return new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token);
    }

    private static Intent dataMessage(String messageType) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender@fcm.googleapis.com").putExtra("messagetype", messageType);
    }

    @Test
    public void newTokenReachesTheServerOnlyOnceEnrolledInCloudMode() throws Exception {
        StubServer server = AppTestSupport.server();
        server.state().addSite("PUSHCLOUD01", "P1", "Push Storage", true).tenants.put("7777", "Loe");
        State.User user = server.state().addUser("push@example.com");
        user.password = "push#pass1";
        user.cloud = true;
        user.siteKey = "PUSHCLOUD01";
        // as the site key screen leaves a new user: cloud mode, not enrolled yet
        AppSession session = AppSession.getInstance(RuntimeEnvironment.getApplication());
        session.setURL(server.baseUrl());
        session.setCloudEC(true);
        session.setemail("push@example.com");
        session.setpassword("push#pass1");
        session.setbeatuserid(user.id);
        List<String> sent = new ArrayList<>();
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> sent.add(request.getUrl()));

        pushService().handleIntent(newToken("token-before-enrolment"));
        assertEquals("token-before-enrolment", session.getDeviceToken());
        assertTrue(sent.isEmpty());

        session.setenrolled(true);
        pushService().handleIntent(newToken("token-after-enrolment"));
        AppTestSupport.waitUntil(() -> user.deviceToken.equals("token-after-enrolment"));
    }

    @Test
    public void permissionChangedMessageUpdatesTheAccesses() {
        RecordingApplication app = (RecordingApplication) RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = pushService();
        service.handleIntent(dataMessage("SITE_NEWS"));
        assertEquals(0, app.accessUpdates);
        service.handleIntent(dataMessage("BEAT_PERMISSION_CHANGED"));
        assertEquals(1, app.accessUpdates);
    }
}
