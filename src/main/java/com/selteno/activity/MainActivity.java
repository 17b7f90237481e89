package com.selteno.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selteno.R;
import android.net.Uri;

import android.content.Intent;

import com.selteno.fragment.bottomnavigation.Bottommainactivity;
import com.selteno.fragment.login_frag.FragAccessCode;
import com.selteno.fragment.login_frag.FragActivity_Not_Found;
import com.selteno.fragment.login_frag.FragCreatePasswordReset;
import com.selteno.fragment.login_frag.FragExpiredToken;
import com.selteno.fragment.login_frag.FragForgotPassword;
import com.selteno.fragment.login_frag.FragLogin;
import com.selteno.fragment.login_frag.FragSearch_Screen;
import com.selteno.fragment.login_frag.Fragsearch_sites;
import com.selteno.fragment.login_frag.Fragsearch_sites_details;
import com.selteno.fragment.login_frag.Fragsearch_token_renew;
import com.selteno.fragment.login_frag.Fragsend_Invitation;
import com.selteno.fragment.login_frag.FragAutoEnroll;
import com.selteno.fragment.login_frag.FragCreatePassword;
import com.selteno.fragment.login_frag.FragEnrollmentSuccess;
import com.selteno.fragment.login_frag.FragHomeScreen;
import com.selteno.fragment.login_frag.FragInvitation_Sitekey;
import com.selteno.fragment.login_frag.FragSignUp_Support;
import com.selteno.fragment.login_frag.FragSignup;
import com.selteno.fragment.login_frag.FragSiteKey;
import com.selteno.fragment.login_frag.FragTurnOnNotification;
import com.selteno.fragment.login_frag.Frag_DynamicEnrollment;
import com.selteno.fragment.login_frag.Frag_SecureAccess;
import com.selteno.fragment.login_frag.Frag_Validate_Email_Phone;
import com.selteno.utils.AppSession;

/**
 Hosts the sign-up and sign-in screens. Each screen has a number; displayScreen puts the
 numbered screen on the back stack and popBackStack goes back one.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A signed-in session goes straight to the signed-in screens; signing out clears "login".
        if (!AppSession.getInstance(this).getlogin().equals("") && getIntent().getData() == null) {
            startActivity(new Intent(this, Bottommainactivity.class));
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FragHomeScreen())
                    .commit();
            showLink(getIntent().getData());
        }
    }

    // A link the app is started with hands its query parameters to the screen that reads them:
    // selteno://enroll?sitekey=..&accesscode=..&... (dynamic enrolment) or
    // selteno://reset?tenantid=..&token=..&sitecode=.. (new password).
    private void showLink(Uri link) {
        if (link == null) return;
        Bundle bundle = new Bundle();
        for (String name : link.getQueryParameterNames()) bundle.putString(name, link.getQueryParameter(name));
        if (bundle.containsKey("sitekey") && bundle.containsKey("accesscode")) {
            show(new Frag_DynamicEnrollment(), bundle);
        } else if (bundle.containsKey("tenantid") && bundle.containsKey("token")) {
            show(new FragCreatePasswordReset(), bundle);
        }
    }

    public void displayScreen(int screen, Bundle bundle) {
        Fragment fragment;
        switch (screen) {
            case 0: fragment = new FragHomeScreen(); break;
            case 1: fragment = new FragSiteKey(); break;
            case 2: fragment = new FragAccessCode(); break;
            case 3: fragment = new FragSignup(); break;
            case 4: fragment = new FragCreatePassword(); break;
            case 5: fragment = new FragLogin(); break;
            // 6, 8 and 14: no screen names these three; they take numbers nothing else uses
            case 6: fragment = new FragInvitation_Sitekey(); break;
            case 7: fragment = new FragTurnOnNotification(); break;
            case 8: fragment = new FragSignUp_Support(); break;
            case 9: fragment = new FragForgotPassword(); break;
            case 10: fragment = new FragEnrollmentSuccess(); break;
            case 12: fragment = new FragActivity_Not_Found(); break;
            case 13: fragment = new Fragsearch_sites(); break;
            case 14: fragment = new FragSearch_Screen(); break;
            case 15: fragment = new Fragsearch_sites_details(); break;
            case 16: fragment = new Fragsend_Invitation(); break;
            case 17: fragment = new Fragsearch_token_renew(); break;
            case 18: fragment = new Frag_SecureAccess(); break;
            case 19: fragment = new FragExpiredToken(); break;
            case 21: fragment = new Frag_Validate_Email_Phone(); break;
            case 22: fragment = new FragAutoEnroll(); break;
            default: return;
        }
        show(fragment, bundle);
    }

    private void show(Fragment fragment, Bundle bundle) {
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
