package com.selteno.fragment.login_frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selteno.AppTestSupport;
import com.selteno.R;
import com.selteno.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Site search near the phone, asking for an invitation, expired and renewed invitations, account not found. */
@RunWith(RobolectricTestRunner.class)
public class InvitationAndSearchTest extends ScreenTest {

    private void goToSecureAccessWith(String code) throws InterruptedException {
        tap(R.id.BTsignup);
        waitFor(FragAutoEnroll.class);
        tap(R.id.BTnext);
        waitFor(Frag_SecureAccess.class);
        type(R.id.Etsitekey, code);
        tap(R.id.BTnext);
    }

    @Test
    public void siteSearchFindsTheSitesNearThePhoneAndAsksForAnInvitation() throws Exception {
        State.Site near = server.state().addSite("NEARSITE001", "N1", "Harbor Storage", false);
        near.stateName = "WA";
        near.latitude = 47.61;
        near.longitude = -122.33;
        near.phone = "2065550100";
        State.Site far = server.state().addSite("FARSITE0001", "F1", "Desert Storage", false);
        far.stateName = "WA";
        far.latitude = 46.06;
        far.longitude = -118.34;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.60);
        here.setLongitude(-122.30);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        startApp(null);
        activity.displayScreen(14, null);
        waitFor(FragSearch_Screen.class);
        type(R.id.Etstate, "WA");
        type(R.id.Etradius, "25");
        tap(R.id.BTsearch);
        waitFor(Fragsearch_sites.class);
        ListView list = view(R.id.lvaccess);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.TVlocationname);
        assertEquals("Harbor Storage", row.getText().toString());

        shadowOf(list).performItemClick(0);
        waitFor(Fragsearch_sites_details.class);
        assertEquals("Harbor Storage", ((TextView) view(R.id.TVsitenamedetails)).getText().toString());
        tap(R.id.BTaskforinvitation);
        waitFor(Fragsend_Invitation.class);
    }

    @Test
    public void askingForAnInvitationSendsTheHeldCode() throws Exception {
        server.state().addSite("ASKSITE0001", "A1", "Ask Storage", false);
        server.state().addInvitation("ASKCODE001", "ASKSITE0001", "7777", false).email = "asker@example.com";
        startApp(null);
        activity.displayScreen(16, null);
        waitFor(Fragsend_Invitation.class);
        type(R.id.Etemail, "asker@example.com");
        tap(R.id.BTsend);
        waitFor(Frag_SecureAccess.class);
        assertEquals(activity.getString(R.string.strCheckEmail), ((TextView) view(R.id.TVSign_Up_for_Secure_Access)).getText().toString());
        assertTrue(server.state().lastMessageTo("asker@example.com").text.contains("ASKCODE001"));
    }

    @Test
    public void expiredCodeIsRenewedByEmail() throws Exception {
        server.state().addSite("EXPSITE0001", "E1", "Old Storage", false);
        server.state().addInvitation("EXPIRED001", "EXPSITE0001", "8888", true).email = "late@example.com";
        startApp(null);
        goToSecureAccessWith("EXPIRED001");
        waitFor(FragExpiredToken.class);
        type(R.id.Etemail, "late@example.com");
        tap(R.id.BTsend);
        waitFor(Frag_SecureAccess.class);
        State.Message mail = server.state().lastMessageTo("late@example.com");
        assertNotNull(mail);
        String newCode = mail.text.substring(mail.text.lastIndexOf(' ') + 1);
        type(R.id.Etsitekey, newCode);
        tap(R.id.BTnext);
        waitFor(Frag_Validate_Email_Phone.class);
    }

    @Test
    public void expiredInvitationOnTheSignUpScreenIsRenewed() throws Exception {
        server.state().addSite("RENEWSITE01", "R1", "Renew Storage", false);
        server.state().addInvitation("RENEWME001", "RENEWSITE01", "9999", true).phone = "5550002222";
        startApp(null);
        activity.displayScreen(6, null);
        waitFor(FragInvitation_Sitekey.class);
        type(R.id.Etinvitationcode, "RENEWME001");
        tap(R.id.BTsignup);
        waitFor(Fragsearch_token_renew.class);
        tap(R.id.BTaskforinvitation);
        AppTestSupport.waitUntil(() -> "A new invitation has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state().lastMessageTo("5550002222").text.startsWith("Your invitation code"));
    }

    @Test
    public void unknownSiteKeyOnSignUpSupportLeadsToAccountNotFoundAndBackToTheSiteKey() throws Exception {
        startApp(null);
        Bundle args = new Bundle();
        args.putString("sitekey", "NOTASITE001");
        activity.displayScreen(8, args);
        waitFor(FragSignUp_Support.class);
        tap(R.id.BTsubmit);
        waitFor(FragActivity_Not_Found.class);
        tap(R.id.TVusethesitekey);
        waitFor(FragSiteKey.class);
    }
}
