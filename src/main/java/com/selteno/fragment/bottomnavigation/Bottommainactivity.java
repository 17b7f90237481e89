package com.selteno.fragment.bottomnavigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selteno.R;
import com.selteno.backgroundservices.GetConfig;

/**
 Hosts the signed-in screens (sites, doors, activity, settings). The sign-in screen and
 MainActivity open it; its screens join it with the main screens' issue.
 */
public class Bottommainactivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottommain);
        // the session time limit that the signed-in screens' auto-logout timers read
        startService(new Intent(this, GetConfig.class));
    }
}
