package com.selteno.utils;

import android.app.Activity;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selteno.R;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 Application class: holds the one Volley queue, the API access string and the screen in front.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private String currentSiteID = "";
    private String currentSiteEnabled = "";
    private String beatUserId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    // The value sent after "Basic " to the directory and the cloud API.
    public String getApiAccessString() {
        return getString(R.string.api_access);
    }

    // True when no token is held or the held one has run out.
    public boolean checkECTokenExpire() {
        AppSession msession = AppSession.getInstance(this);
        if (msession.getECToken().equals("")) return true;
        long expires = msession.getECTokenDateTime() + msession.getECTokenTimeOut() * 1000;
        return new Date().getTime() >= expires;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void setCurrentSiteID(String siteID) {
        currentSiteID = siteID;
    }

    public void setCurrentSiteEnabled(String enabled) {
        currentSiteEnabled = enabled;
    }

    // Beat (cloud lock) checking for this user.
    public void startBeatCheck(String beatUserId) {
        this.beatUserId = beatUserId;
    }

    public void updateAccesses() {
    }
}
