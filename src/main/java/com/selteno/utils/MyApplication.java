package com.selteno.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alraria.mobilesdk.api.AccessFetching;
import com.alraria.mobilesdk.api.AlrariaMobileSdk;
import com.alraria.mobilesdk.api.OperatingDeviceActivating;
import com.alraria.mobilesdk.api.SdkCore;
import com.alraria.mobilesdk.api.model.Invitation;
import com.alraria.mobilesdk.api.model.InvitationCode;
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
    // The lock SDK is initialised once per process; discovery runs once the accesses are known.
    private boolean beatStarted, accessesFetched, discovering;
    private volatile boolean activating;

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

    // "yes" while the user is in range of an enabled site: beat locks are looked for only then.
    public void setCurrentSiteEnabled(String enabled) {
        currentSiteEnabled = enabled;
        startBeatDiscovery();
    }

    // Beat (cloud lock) checking for this user: the lock SDK is initialised once, this phone is
    // activated with the user's beat id as its invitation to the site's lock system (on the site's
    // server), then the user's accesses are fetched and the beat locks in range looked for.
    public synchronized void startBeatCheck(String beatUserId) {
        this.beatUserId = beatUserId;
        SdkCore sdk = AlrariaMobileSdk.INSTANCE.instance();
        try {
            if (!beatStarted) {
                sdk.initialize(getApplicationContext());
                beatStarted = true;
            }
            if (activating || accessesFetched) return;
            if (sdk.isOperatingDeviceActivated()) {
                updateAccesses();
            } else {
                activating = true;
                Invitation invitation = new Invitation(new InvitationCode(beatUserId), AppSession.getInstance(this).getURL());
                sdk.activateOperatingDevice(invitation, result -> {
                    Log.d("beat", "Activation: " + result);
                    activating = false;
                    if (result instanceof OperatingDeviceActivating.Result.OperatingDeviceActivated) {
                        updateAccesses();
                    }
                });
            }
        } catch (Throwable err) {
            Log.e("beat", "Beat check not started", err);
        }
    }

    // Fetches the user's lock accesses again (the permission-changed push message).
    public void updateAccesses() {
        if (!beatStarted) return;
        AlrariaMobileSdk.INSTANCE.instance().fetchAccesses(result -> {
            Log.d("beat", "Accesses: " + result);
            if (result instanceof AccessFetching.Result.AccessesFetched
                    || result instanceof AccessFetching.Result.AccessesLoadFromDatabase) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    accessesFetched = true;
                    startBeatDiscovery();
                });
            }
        });
    }

    private void startBeatDiscovery() {
        if (!accessesFetched || discovering || !"yes".equals(currentSiteEnabled)) return;
        discovering = AlrariaMobileSdk.INSTANCE.instance().startLockDiscovery(beatNotification(),
                lock -> {
                    if (!lock.getAccesses().isEmpty()) Log.d("beat", "Beat lock in range: " + lock.getName() + " " + lock.getAddress());
                },
                lock -> Log.d("beat", "Beat lock out of range: " + lock.getAddress()));
    }

    // The notification the lock scanning shows while it runs in the foreground.
    private Notification beatNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "beat", getString(R.string.beat_channel), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, "beat").setSmallIcon(R.mipmap.appiconnew)
                .setContentTitle(getString(R.string.beat_scanning)).build();
    }
}
