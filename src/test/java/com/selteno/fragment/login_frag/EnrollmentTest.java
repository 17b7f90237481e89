package com.selteno.fragment.login_frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selteno.AppTestSupport;
import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.utils.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** A new user enrols from the home screen against the replacement server, as the app joins the screens. */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AppSession session;

    @Before
    public void startApp() throws Exception {
        server = AppTestSupport.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        session = AppSession.getInstance(activity);
    }

    @After
    public void closeApp() {
        controller.close();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void waitFor(Class<? extends Fragment> screen) throws InterruptedException {
        AppTestSupport.waitUntil(() -> screen.isInstance(screen()));
    }

    private void tap(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = screen().getView().findViewById(id);
        assertTrue("tapped view is clickable", view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) screen().getView().findViewById(id)).setText(text);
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
        ((Spinner) screen().getView().findViewById(R.id.sp_country_code)).setSelection(1); // +1 United States
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.Etemail, email);
        type(R.id.Etphonenumber, "5551234567");
        assertEquals("(555) 123 - 4567", ((TextView) screen().getView().findViewById(R.id.Etphonenumber)).getText().toString());
        tap(R.id.BTnext);
        waitFor(FragCreatePassword.class);
        ((CheckBox) screen().getView().findViewById(R.id.CBtc)).setChecked(true);
    }

    private void createPassword(String password) {
        type(R.id.ETenterpassword, password);
        type(R.id.ETverifypassword, password);
        tap(R.id.BTnext);
    }

    @Test
    public void newUserEnrolsInCloudMode() throws Exception {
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
    }

    @Test
    public void newUserEnrolsInLegacyMode() throws Exception {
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
        assertEquals(session.getuserid(), server.state().user("bob.legacy@example.com").id);
    }

    @Test
    public void wrongSiteKeyShowsTheInvalidSiteKeyMessage() throws Exception {
        enterSiteKey("NOSUCHKEY99");
        AppTestSupport.waitUntil(() -> screen().getView().findViewById(R.id.RLmessagesite).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.strInvalidSiteKey),
                ((TextView) screen().getView().findViewById(R.id.TVSign_Up_for_Secure_Access)).getText().toString());
        assertTrue(screen() instanceof Frag_SecureAccess);
    }

    @Test
    public void passwordWithoutSymbolIsRefused() throws Exception {
        server.state().addSite("CLOUDSITE02", "C2", "Cloud Storage 2", true).tenants.put("9876", "Roe");
        enterSiteKey("CLOUDSITE02");
        signUp("9876", "Roe", "weak@example.com");
        type(R.id.ETenterpassword, "password12");
        type(R.id.ETverifypassword, "password12");
        View next = screen().getView().findViewById(R.id.BTnext);
        assertFalse(next.isClickable());
        assertNotNull(((TextView) screen().getView().findViewById(R.id.TVmessage)).getText());
        assertEquals(activity.getString(R.string.login_frag_createpassword_TVmessage),
                ((TextView) screen().getView().findViewById(R.id.TVmessage)).getText().toString());
        assertNull(server.state().user("weak@example.com"));
    }
}
