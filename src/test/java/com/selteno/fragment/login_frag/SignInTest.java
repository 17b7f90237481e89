package com.selteno.fragment.login_frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.selteno.AppTestSupport;
import com.selteno.R;
import com.selteno.ScreenTest;
import com.selteno.activity.MainActivity;
import com.selteno.fragment.bottomnavigation.Bottommainactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** Sign-in as the app starts signed in, a refused password, and a new password from a reset link (sign-in itself: EnrollmentTest). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ScreenTest {

    // A user as enrolment leaves them: on the server, and for cloud, the phone's session in cloud mode.
    private State.User enrolled(String email, String password, boolean cloud) {
        server.state().addSite(cloud ? "SIGNINCLOUD" : "SIGNINLEGAC", "G1", "Sign-in Storage", cloud).tenants.put("5555", "Poe");
        State.User user = server.state().addUser(email);
        user.password = password;
        user.phone = "5559876543";
        user.cloud = cloud;
        user.siteKey = cloud ? "SIGNINCLOUD" : "SIGNINLEGAC";
        user.lastName = "Poe";
        return user;
    }

    @Test
    public void signedInSessionStartsStraightIntoTheSignedInScreens() {
        startApp(null);
        session.setlogin("yes");
        controller.close();
        startApp(null);
        assertEquals(Bottommainactivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithAMessage() throws Exception {
        enrolled("legacy.wrong@example.com", "legacy#pass1", false);
        startApp(null);
        signIn("legacy.wrong@example.com", "not-my-password");
        AppTestSupport.waitUntil(() -> ((TextView) view(R.id.TVmessage)).getText().length() > 0);
        assertEquals("The email or password is incorrect.", ((TextView) view(R.id.TVmessage)).getText().toString());
        assertTrue(screen() instanceof FragLogin);
        assertEquals("", session.getlogin());
    }

    @Test
    public void resetLinkSetsANewPasswordThatSignsIn() throws Exception {
        State.User user = enrolled("forgot@example.com", "old#pass12", true);
        startApp(null);
        session.setCloudEC(true);
        session.setURL(server.baseUrl());
        tap(R.id.BTlogin);
        waitFor(FragLogin.class);
        tap(R.id.TVforgotpassword);
        waitFor(FragForgotPassword.class);
        type(R.id.Etemail, "forgot@example.com");
        tap(R.id.BTsubmit);
        AppTestSupport.waitUntil(() -> ((TextView) view(R.id.TVmessage)).getText().toString().startsWith("You will receive a text message"));
        State.Message sms = server.state().lastMessageTo(user.phone);
        assertNotNull(sms);
        String link = sms.text.substring(sms.text.indexOf("selteno://"));
        controller.close();

        startApp(new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(FragCreatePasswordReset.class);
        type(R.id.ETenterpassword, "new#pass123");
        type(R.id.ETverifypassword, "new#pass123");
        tap(R.id.BTnext);
        waitFor(FragLogin.class);
        type(R.id.Etemail, "forgot@example.com");
        type(R.id.Etpassword, "new#pass123");
        tap(R.id.BTlogin);
        waitForSignedInScreens();
        assertEquals("new#pass123", user.password);
    }

    @Test
    public void forgotPasswordSubmitWaitsForAnAddress() throws Exception {
        startApp(null);
        tap(R.id.BTlogin);
        waitFor(FragLogin.class);
        tap(R.id.TVforgotpassword);
        waitFor(FragForgotPassword.class);
        assertFalse(view(R.id.BTsubmit).isClickable());
        type(R.id.Etemail, "someone@example.com");
        assertTrue(view(R.id.BTsubmit).isClickable());
    }

    @Test
    public void legacyUserResetIsSentByThePortal() throws Exception {
        enrolled("legacy.forgot@example.com", "old#pass12", false);
        startApp(null);
        tap(R.id.BTlogin);
        waitFor(FragLogin.class);
        tap(R.id.TVforgotpassword);
        waitFor(FragForgotPassword.class);
        type(R.id.Etemail, "legacy.forgot@example.com");
        tap(R.id.BTsubmit);
        AppTestSupport.waitUntil(() -> ((TextView) view(R.id.TVmessage)).getText().length() > 0);
        assertEquals("A link to reset your password has been sent to your email.", ((TextView) view(R.id.TVmessage)).getText().toString());
        assertNotNull(server.state().lastMessageTo("legacy.forgot@example.com"));
    }
}
