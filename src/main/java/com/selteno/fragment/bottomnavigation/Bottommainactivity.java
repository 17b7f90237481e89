package com.selteno.fragment.bottomnavigation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.backgroundservices.GetConfig;
import com.selteno.fragment.login_frag.FragForgotPassword;
import com.selteno.utils.AppSession;
import com.selteno.utils.BeaconScanner;

/**
 Hosts the signed-in screens (sites and doors, units, activity, settings) under one header and
 the bottom tabs. Each sub-screen has a number; displayScreen puts the numbered screen on the
 back stack, and the header's back goes back one.
 */
public class Bottommainactivity extends AppCompatActivity implements View.OnClickListener {

    public TextView TVtitle;
    public ImageView IVback;
    public TextView TVback;
    public TextView TVedit;
    public TextView TVdone;
    public TextView TVlogout;
    private BeaconScanner beaconScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottommain);
        // the session time limit that the signed-in screens' auto-logout timers read
        startService(new Intent(this, GetConfig.class));
        beaconScanner = new BeaconScanner(this);
        TVtitle = (TextView) findViewById(R.id.TVtitle);
        IVback = (ImageView) findViewById(R.id.IVback);
        TVback = (TextView) findViewById(R.id.TVback);
        TVedit = (TextView) findViewById(R.id.TVedit);
        TVdone = (TextView) findViewById(R.id.TVdone);
        TVlogout = (TextView) findViewById(R.id.TVlogout);
        IVback.setOnClickListener(this);
        TVback.setOnClickListener(this);
        TVlogout.setOnClickListener(this);
        TVedit.setOnClickListener(this);
        TVdone.setOnClickListener(this);
        findViewById(R.id.TVtabaccess).setOnClickListener(this);
        findViewById(R.id.TVtabsettings).setOnClickListener(this);
        findViewById(R.id.TVtabunits).setOnClickListener(this);
        findViewById(R.id.TVtabactivity).setOnClickListener(this);
        if (savedInstanceState == null) {
            showTab(FragBottomAccess.newInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IVback:
            case R.id.TVback:
                getSupportFragmentManager().popBackStack();
                break;
            case R.id.TVlogout:
                postlogout();
                break;
            case R.id.TVtabaccess:
                clearBackStack();
                showTab(FragBottomAccess.newInstance());
                break;
            case R.id.TVtabsettings:
                clearBackStack();
                showTab(FragBottomSettings.newInstance());
                break;
            case R.id.TVedit: // my storage locations: edit opens the delete list, done returns
                displayScreen(8, null);
                break;
            case R.id.TVdone:
                getSupportFragmentManager().popBackStack();
                break;
            case R.id.TVtabunits:
                clearBackStack();
                showTab(FragBottomUnit.newInstance());
                break;
            case R.id.TVtabactivity:
                clearBackStack();
                showTab(FragBottomActivity.newInstance());
                break;
        }
    }

    private void showTab(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.bottom_container, fragment)
                .commit();
    }

    public void displayScreen(int screen, Bundle bundle) {
        Fragment fragment;
        switch (screen) {
            case 1: fragment = FragBottomActivityDetail.newInstance(); break;
            case 2: fragment = FragBottomAccessDetail.newInstance(); break;
            case 5: fragment = Fragaddlistlocation.newInstance(); break;
            case 6: fragment = Fraglistlocation.newInstance(); break;
            case 7: fragment = FragBottomSingleActivity.newInstance(); break;
            case 8: fragment = FragDeletelistlocation.newInstance(); break;
            case 9: fragment = new FragWebView(); break;
            case 10: fragment = new FragSettingsWebView(); break;
            case 11: fragment = new FragAddNewSites(); break;
            case 12: fragment = new FragForgotPassword(); break; // manage password: the reset-link screen
            case 13: fragment = new Fragchangeemail(); break;
            case 14: fragment = new Fragchangephonenumber(); break;
            case 15: fragment = new FragMap(); break;
            case 16: fragment = FragBottomEventsDetail.newInstance(); break;
            default: return;
        }
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.bottom_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void clearBackStack() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // Signs out on this phone and returns to the home screen.
    public void postlogout() {
        AppSession msession = AppSession.getInstance(this);
        msession.setlogin("");
        msession.setuserid("");
        stopBeacon();
        clearBackStack();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    // Asked when the GPS provider is off: opens the location settings.
    public void showSettingsAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.strGPSSettings)
                .setMessage(R.string.strGPSNotEnabled)
                .setPositiveButton(R.string.strOpenSettings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Watches for the beacons of the doors the Access tab stored (session device string).
    public void startupBeacon() {
        beaconScanner.start();
    }

    public void stopBeacon() {
        beaconScanner.stop();
    }

    @Override
    protected void onDestroy() {
        stopBeacon();
        super.onDestroy();
    }
}
