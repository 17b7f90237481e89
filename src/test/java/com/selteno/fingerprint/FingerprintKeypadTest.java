package com.selteno.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selteno.AppTestSupport;
import com.selteno.R;
import com.selteno.fragment.bottomnavigation.Bottommainactivity;
import com.selteno.utils.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubserver.AccessRoutes;
import stubserver.State;
import stubserver.StubServer;

/** The keypad code's password screen with a fingerprint sensor (Robolectric's fingerprint manager stands for it). */
@RunWith(RobolectricTestRunner.class)
public class FingerprintKeypadTest {

    @Test
    public void recognisedFingerprintShowsTheKeypadCode() throws Exception {
        StubServer server = AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.0);
        here.setLongitude(-75.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // a legacy renter, signed in as the sign-in screen leaves the session
        State.Site site = server.state().addSite("FINGERSITE1", "SCF1", "Finger St Storage", false);
        site.street = "2 Finger St";
        site.latitude = 40.0;
        site.longitude = -75.0;
        site.tenants.put("8642", "Doe");
        State.User user = server.state().addUser("finger@example.com");
        user.password = "touch#pass1";
        user.siteKey = "FINGERSITE1";
        user.accessCode = "8642";
        user.lastName = "Doe";
        AccessRoutes.state(server).addDoor("FINGERSITE1", "DF1", "Front gate");
        AppSession session = AppSession.getInstance(app);
        session.setURL(server.baseUrl());
        session.setuserid(user.id);
        session.setsessionid(user.sessionKey);
        session.setemail(user.email);
        session.setpassword(user.password);
        session.setlogin("yes");

        try (ActivityController<Bottommainactivity> controller = Robolectric.buildActivity(Bottommainactivity.class).setup()) {
            Bottommainactivity activity = controller.get();
            ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(Context.FINGERPRINT_SERVICE));
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);
            ListView sites = activity.findViewById(R.id.lvaccess);
            AppTestSupport.waitUntil(() -> sites.getChildCount() > 0);

            sites.getChildAt(0).findViewById(R.id.llkeypadcode).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, ask.findViewById(R.id.IVtouchID).getVisibility());
            sensor.authenticationSucceeds();
            AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.TVKeypadcode) != null);
            assertEquals("8642", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TVKeypadcode)).getText().toString());
            assertFalse(ask.isShowing());
        }
    }
}
