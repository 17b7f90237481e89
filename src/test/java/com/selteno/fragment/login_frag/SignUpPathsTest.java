package com.selteno.fragment.login_frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selteno.AppTestSupport;
import com.selteno.R;
import com.selteno.ScreenTest;
import com.selteno.activity.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import stubserver.StubServer;

/** The other ways into sign-up: FAQ, the site key screen, invitation codes, the enrolment link, sign-up support. */
@RunWith(RobolectricTestRunner.class)
public class SignUpPathsTest extends ScreenTest {

    @Test
    public void homeScreenAsksPermissionsOnceAndShowsTheFaq() throws Exception {
        startApp(null);
        assertTrue(session.getasked());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN)));
        tap(R.id.TVFAQ);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
        Dialog faq = ShadowDialog.getLatestDialog();
        assertEquals("Frequently asked questions", ((TextView) faq.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(((TextView) faq.findViewById(R.id.txt_description)).getText().toString().startsWith("Enrol with the site key"));
        controller.close();
        startApp(null);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void siteKeyScreenShowsInvalidFacilityForAnUnknownKey() throws Exception {
        startApp(null);
        activity.displayScreen(1, null); // the "use the site key" links
        waitFor(FragSiteKey.class);
        type(R.id.Etenterkey, "UNKNOWNKEY1");
        tap(R.id.BTnext);
        AppTestSupport.waitUntil(() -> view(R.id.RLmessage).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.strInvalidFacility), ((TextView) view(R.id.TVfacilitysitekey)).getText().toString());
    }

    @Test
    public void siteKeyRefusedByTheDirectoryEndsWithAMessage() throws Exception {
        server.route("GET", "/v2/sites/getendpoints/REFUSEDKEY1", call -> StubServer.Reply.json(401,
                new JSONObject().put("Message", "Authorization has been denied for this request.")));
        startApp(null);
        activity.displayScreen(1, null);
        waitFor(FragSiteKey.class);
        type(R.id.Etenterkey, "REFUSEDKEY1");
        tap(R.id.BTnext);
        AppTestSupport.waitUntil(() -> "Cannot find endpoints.  Please check your connection.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invitationCodeOnSecureAccessLeadsThroughEmailAndPhoneCheckToTheTerms() throws Exception {
        server.state().addSite("INVITESITE1", "I1", "Invite Storage", false).tenants.put("2222", "Lee");
        server.state().addInvitation("INVITE0001X", "INVITESITE1", "2222", false);
        startApp(null);
        tap(R.id.BTsignup);
        waitFor(FragAutoEnroll.class);
        tap(R.id.BTnext);
        waitFor(Frag_SecureAccess.class);
        type(R.id.Etsitekey, "INVITE0001X");
        tap(R.id.BTnext);
        waitFor(Frag_Validate_Email_Phone.class);
        ((Spinner) view(R.id.sp_country_code)).setSelection(3); // +44, the unmasked field
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.Etemail, "lee@example.com");
        type(R.id.Etphonenumber2, "7700900123");
        tap(R.id.BTnext);
        waitFor(FragCreatePassword.class);
        assertEquals("2222", screen().getArguments().getString("accesscode"));
        assertEquals("44", screen().getArguments().getString("str_countrycode"));
        tap(R.id.BTtc);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
        assertEquals("Terms and Conditions", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void enrolmentLinkOpensDynamicEnrolment() throws Exception {
        server.state().addSite("DYNSITE0001", "D1", "Dynamic Storage", true).tenants.put("3333", "Kay");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("selteno://enroll?firstname=&lastname=Kay&phonenumber=5550001111"
                + "&accesscode=3333&sitekey=DYNSITE0001&str_countrycode=1&sitecode=D1"), RuntimeEnvironment.getApplication(), MainActivity.class);
        startApp(link);
        waitFor(Frag_DynamicEnrollment.class);
        type(R.id.Etaccesscode, "3333");
        type(R.id.Etemail, "kay@example.com");
        type(R.id.Etemail2, "kay@example.com");
        tap(R.id.BTnext);
        waitFor(FragCreatePassword.class);
        assertTrue(session.getdynamic());
        assertTrue(session.getCloudEC());
        assertEquals("kay@example.com", screen().getArguments().getString("email"));
    }

    @Test
    public void invitationOrSiteKeyScreenTakesAnInvitationCode() throws Exception {
        server.state().addSite("INVITESITE2", "I2", "Invite Storage 2", false).tenants.put("4444", "Ng");
        server.state().addInvitation("INVITE0002X", "INVITESITE2", "4444", false);
        startApp(null);
        activity.displayScreen(6, null);
        waitFor(FragInvitation_Sitekey.class);
        type(R.id.Etinvitationcode, "INVITE0002X");
        tap(R.id.BTsignup);
        waitFor(FragSignup.class);
        assertEquals("INVITESITE2", screen().getArguments().getString("sitekey"));
        assertEquals("4444", screen().getArguments().getString("accesscode"));
    }

    @Test
    public void signUpSupportChecksTheSiteKey() throws Exception {
        server.state().addSite("SUPPORTSITE", "S9", "Support Storage", false);
        startApp(null);
        android.os.Bundle args = new android.os.Bundle();
        args.putString("sitekey", "SUPPORTSITE");
        activity.displayScreen(8, args);
        waitFor(FragSignUp_Support.class);
        tap(R.id.BTsubmit);
        waitFor(FragSignup.class);
        assertEquals("SUPPORTSITE", screen().getArguments().getString("sitekey"));
    }
}
