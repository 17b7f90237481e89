package com.selteno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.selteno.activity.MainActivity;
import com.selteno.fragment.bottomnavigation.Bottommainactivity;
import com.selteno.fragment.login_frag.FragLogin;
import com.selteno.utils.AppSession;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Base of the screen tests: the replacement server, the app started as a user starts it, taps and typing. */
public abstract class ScreenTest {

    protected StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected AppSession session;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @After
    public void closeApp() {
        if (controller != null) controller.close();
    }

    /** Starts the app; intent null for a plain launch. */
    protected void startApp(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        session = AppSession.getInstance(activity);
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    protected void waitFor(Class<? extends Fragment> screen) throws InterruptedException {
        AppTestSupport.waitUntil(() -> screen.isInstance(screen()));
    }

    /** A tap as a finger gives it: only on a clickable view. */
    protected void tap(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = view(id);
        assertTrue("tapped view is clickable", view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home -> Log in -> email and password -> Log in. */
    protected void signIn(String email, String password) throws InterruptedException {
        tap(R.id.BTlogin);
        waitFor(FragLogin.class);
        type(R.id.Etemail, email);
        type(R.id.Etpassword, password);
        tap(R.id.BTlogin);
    }

    /** Waits until the app has opened the signed-in screens and closed the sign-in side. */
    protected void waitForSignedInScreens() throws InterruptedException {
        AppTestSupport.waitUntil(() -> {
            Intent next = AppTestSupport.nextStartedActivity(activity);
            return next != null && next.getComponent().getClassName().equals(Bottommainactivity.class.getName());
        });
        assertTrue(activity.isFinishing());
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }
}
