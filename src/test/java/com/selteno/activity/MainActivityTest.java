package com.selteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import com.selteno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeScreenWithSignUpAndLogin() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            Button signup = activity.findViewById(R.id.BTsignup);
            Button login = activity.findViewById(R.id.BTlogin);
            assertNotNull(signup);
            assertEquals("Sign up", signup.getText().toString());
            assertEquals("Log in", login.getText().toString());
        }
    }
}
