package com.selteno.fragment.login_frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.selteno.AppTestSupport;
import com.selteno.R;
import com.selteno.ScreenTest;
import com.selteno.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A new user enrols from the home screen against the replacement server, as the app joins the screens. */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest extends ScreenTest {

    @Before
    public void launch() {
        startApp(null);
    }

    // Home -> Sign up -> auto-enroll intro -> site key entry
    private void enterSiteKey(String siteKey) throws InterruptedException {
        tap(R.id.BTsignup);
        waitFor(FragAutoEnroll.class);
        tap(R.id.BTnext);
        waitFor(Frag_SecureAccess.class);
        type(R.id.Etsitekey, siteKey);
        tap(R.id.BTnext);
    }

    private void signUp(String accessCode, String lastName, String email) throws InterruptedException {
        waitFor(FragAccessCode.class);
        type(R.id.Etenterkey, accessCode);
        type(R.id.Etlastname, lastName);
        tap(R.id.BTnext);
        waitFor(FragSignup.class);
        ((Spinner) view(R.id.sp_country_code)).setSelection(1); // +1 United States
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.Etemail, email);
        type(R.id.Etphonenumber, "5551234567");
        assertEquals("(555) 123 - 4567", ((TextView) view(R.id.Etphonenumber)).getText().toString());
        tap(R.id.BTnext);
        waitFor(FragCreatePassword.class);
        ((CheckBox) view(R.id.CBtc)).setChecked(true);
    }

    private void createPassword(String password) {
        type(R.id.ETenterpassword, password);
        type(R.id.ETverifypassword, password);
        tap(R.id.BTnext);
    }

    @Test
    public void newUserEnrolsInCloudModeThenSignsIn() throws Exception {
        server.state().addSite("CLOUDSITE01", "C1", "Cloud Storage", true).tenants.put("4321", "Doe");
        enterSiteKey("CLOUDSITE01");
        signUp("4321", "Doe", "ada.cloud@example.com");
        createPassword("secret#123");
        waitFor(FragHomeScreen.class);
        assertTrue(session.getenrolled());
        assertTrue(session.getCloudEC());
        assertFalse(session.getECToken().isEmpty());
        assertEquals(server.state().user("ada.cloud@example.com").id, session.getbeatuserid());
        assertEquals("5551234567", server.state().user("ada.cloud@example.com").phone);
        signIn("ada.cloud@example.com", "secret#123");
        waitForSignedInScreens();
        assertEquals("yes", session.getlogin());
    }

    @Test
    public void newUserEnrolsInLegacyModeThenSignsIn() throws Exception {
        server.state().addSite("LEGACYSITE1", "L1", "Main Street Storage", false).tenants.put("1111", "Smith");
        enterSiteKey("LEGACYSITE1");
        signUp("1111", "Smith", "bob.legacy@example.com");
        createPassword("pass!word1");
        waitFor(FragTurnOnNotification.class);
        tap(R.id.BTnotifyme);
        waitFor(FragEnrollmentSuccess.class);
        AppTestSupport.waitUntil(session::getenrolled);
        assertTrue(server.state().user("bob.legacy@example.com").confirmed);
        assertEquals("3", server.state().user("bob.legacy@example.com").notificationMedium);
        assertFalse(session.getCloudEC());
        String userId = server.state().user("bob.legacy@example.com").id;
        assertEquals(session.getuserid(), userId);
        // the Done button comes alive 4 s after the confirmation
        AppTestSupport.waitUntil(() -> ((Button) view(R.id.BTsubmit)).getCurrentTextColor() == Color.BLACK);
        tap(R.id.BTsubmit); // Done: the app starts again on the home screen
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.close();
        startApp(null);
        signIn("bob.legacy@example.com", "pass!word1");
        waitForSignedInScreens();
        assertEquals(userId, session.getuserid());
        assertEquals("LEGACYSITE1", session.getsitekey());
    }

    @Test
    public void wrongSiteKeyShowsTheInvalidSiteKeyMessage() throws Exception {
        enterSiteKey("NOSUCHKEY99");
        AppTestSupport.waitUntil(() -> view(R.id.RLmessagesite).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.strInvalidSiteKey),
                ((TextView) view(R.id.TVSign_Up_for_Secure_Access)).getText().toString());
        assertTrue(screen() instanceof Frag_SecureAccess);
    }

    @Test
    public void passwordWithoutSymbolIsRefused() throws Exception {
        server.state().addSite("CLOUDSITE02", "C2", "Cloud Storage 2", true).tenants.put("9876", "Roe");
        enterSiteKey("CLOUDSITE02");
        signUp("9876", "Roe", "weak@example.com");
        type(R.id.ETenterpassword, "password12");
        type(R.id.ETverifypassword, "password12");
        View next = view(R.id.BTnext);
        assertFalse(next.isClickable());
        assertEquals(activity.getString(R.string.login_frag_createpassword_TVmessage),
                ((TextView) view(R.id.TVmessage)).getText().toString());
        assertNull(server.state().user("weak@example.com"));
    }

    /** A legacy user's enrolment up to the confirmation, answered by the given reply instead of the server's own. */
    private void confirmWith(StubServer.Reply reply, String accessCode, String email) throws Exception {
        String path = "/easycode/app_confirm.php";
        Field routes = StubServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        StubServer.Handler confirm = ((Map<String, StubServer.Handler>) routes.get(server)).get("POST " + path);
        server.state().addSite("LEGACYSITE" + accessCode, "L" + accessCode, "Storage " + accessCode, false).tenants.put(accessCode, "Jones");
        server.route("POST", path, call -> reply);
        try {
            enterSiteKey("LEGACYSITE" + accessCode);
            signUp(accessCode, "Jones", email);
            createPassword("pass!word2");
            waitFor(FragTurnOnNotification.class);
            tap(R.id.BTnotifyme);
            waitFor(FragEnrollmentSuccess.class);
            AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.route("POST", path, confirm);
        }
    }

    @Test
    public void aConfirmationReplyThatIsNotJsonStillClosesTheSpinner() throws Exception {
        confirmWith(StubServer.Reply.text(200, "Service unavailable"), "2222", "cy.legacy@example.com");
        assertFalse(session.getenrolled());
    }

    @Test
    public void aRefusedConfirmationShowsTheServersMessage() throws Exception {
        confirmWith(StubServer.Reply.json(500, new JSONObject().put("message", "Confirmation refused.")), "3333", "di.legacy@example.com");
        AppTestSupport.waitUntil(() -> "Confirmation refused.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
