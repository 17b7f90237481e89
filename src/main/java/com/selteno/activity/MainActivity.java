package com.selteno.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selteno.R;
import com.selteno.fragment.login_frag.FragHomeScreen;

/**
 Hosts the sign-up and sign-in screens. Each screen has a number; displayScreen puts the
 numbered screen on the back stack and popBackStack goes back one.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FragHomeScreen())
                    .commit();
        }
    }

    public void displayScreen(int screen, Bundle bundle) {
        Fragment fragment;
        switch (screen) {
            case 0: fragment = new FragHomeScreen(); break;
            default: return;
        }
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }
}
