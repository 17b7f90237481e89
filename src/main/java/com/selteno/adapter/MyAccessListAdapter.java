/*
 * A list adapter that renders one card per storage site from JSON rows: address, hours, a nested
 * list of the user's units, a paged strip of access entries, and whether the user is close enough
 * to use them. getView binds each row, working out the gate status from the first access entry's
 * times and a distance check between the GPS fix and the site's coordinates against the site's
 * allowed radius. refreshLocationCheck reruns only that distance check on the rows on screen.
 * Tapping the keypad button chains a password dialog, a POST, and a dialog showing the returned
 * code. The shared view fields and the GPS tracker are replaced on every bind, so they always
 * refer to the last row bound. The context must be a Bottommainactivity.
 */
package com.selteno.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.fragment.bottomnavigation.Bottommainactivity;
import com.selteno.gps.GPSTracker;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.selteno.view.ListViewStickyHeader;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccessListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Replaced with a new list for each row that has storage_accesses and handed to that row's
     * pager adapter, so it only ever holds the most recently bound row's entries.
     */
    private ArrayList<JSONObject> mviewpagerlist;
    /**
     * Same list object the caller passed in; updateList clears and refills it in place, so the
     * caller sees those changes, and the click handlers read it at click time.
     */
    public ArrayList<JSONObject> dataList;
    /**
     * Spinner for the keypad-code request; both the response and the error listener dismiss it and
     * null it out.
     */
    private ProgressDialog mBar;
    private Typeface tfbold, tfregular, tflight, tfsemibold, tfheavy, tfblack;
    /**
     * Replaced on every getView call; refreshLocationCheck asks whichever tracker was created last
     * for a fresh fix, and if no row has been bound yet it fails inside its try and only logs.
     */
    private GPSTracker gps;
    /**
     * These point at the views of the row most recently bound by getView or visited by
     * refreshLocationCheck; use them only right after they are assigned.
     */
    private TextView TVdeviceaccess, TVdeviceaccesslocation, TVnodeviceaccess, TVcustomeraccountsuspended;
    private ViewPager viewpageraccess;
    private RelativeLayout viewpagerlayout;
    private AppSession msession;
    /**
     * Alias of the AndroidKeyStore entry that generateKey creates and generateCipher reads back.
     */
    private static final String KEY_NAME = "SwA";
    /**
     * Filled and loaded by generateKey; generateCipher dereferences it, so generateKey has to run
     * first.
     */
    private KeyStore keyStore;
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintManager fingerprintManager;

    /**
     * Loads the six Lato faces once so every row reuses them instead of reading assets per bind.
     */
    public MyAccessListAdapter(final Context context, final ArrayList<JSONObject> list) {

        this.context = context;
        dataList = list;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tfheavy = Typeface.createFromAsset(context.getAssets(), "Lato-Heavy.ttf");
        tflight = Typeface.createFromAsset(context.getAssets(), "Lato-Light.ttf");
        tfsemibold = Typeface.createFromAsset(context.getAssets(), "Lato-Semibold.ttf");
        tfblack = Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf");
        tfbold = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
        tfregular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the row's JSONObject; row data is read from
        // dataList directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the per-row
        // adapters, listeners and shared view fields always belong to this fresh view.
        View view = mLayoutInflater.inflate(R.layout.myaccess_listitem, null);

        gps = new GPSTracker(context);
        final ArrayList<JSONObject> serviceunitlist = new ArrayList<>();

        ListView lvservices = view.findViewById(R.id.lvunits);

        // Starts empty and is filled once user_units has been parsed below.
        MyAccessUnitListAdapter myAccessUnitListAdapter = new MyAccessUnitListAdapter(context, new ArrayList<JSONObject>());
        lvservices.setAdapter(myAccessUnitListAdapter);

        TextView TVaacesstitle = view.findViewById(R.id.TVaacesstitle);
        TextView TVaacessaddress = view.findViewById(R.id.TVaacessaddress);
        TextView TVacessstatustiming = view.findViewById(R.id.TVacessstatustiming);
        TextView TVacessstatus = view.findViewById(R.id.TVacessstatus);

        TextView TVgateacessstatustiming = view.findViewById(R.id.TVgateacessstatustiming);
        TextView TVgateacessstatus = view.findViewById(R.id.TVgateacessstatus);
        TVdeviceaccess = view.findViewById(R.id.TVdeviceaccess);
        TVdeviceaccesslocation = view.findViewById(R.id.TVdeviceaccesslocation);
        TVnodeviceaccess = view.findViewById(R.id.TVnodeviceaccess);
        TVcustomeraccountsuspended = view.findViewById(R.id.TVcustomeraccountsuspended);

        ImageView IVapplogo = view.findViewById(R.id.IVapplogo);
        final LinearLayout llcall, llkeypadcode, lldirection;

        llcall = view.findViewById(R.id.llcall);
        llkeypadcode = view.findViewById(R.id.llkeypadcode);
        lldirection = view.findViewById(R.id.lldirection);

        viewpagerlayout = view.findViewById(R.id.viewpagerlayout);
        RelativeLayout rlparent = view.findViewById(R.id.rlparent);

        TVacessstatustiming.setTypeface(tfregular);
        TVdeviceaccess.setTypeface(tfregular);
        TVdeviceaccesslocation.setTypeface(tfregular);
        TVnodeviceaccess.setTypeface(tfregular);
        TVacessstatus.setTypeface(tfbold);
        TVaacesstitle.setTypeface(tfblack);
        TVgateacessstatustiming.setTypeface(tfregular);
        TVgateacessstatus.setTypeface(tfbold);
        TVaacessaddress.setTypeface(tfregular);
        msession = AppSession.getInstance(context);

        final JSONObject dic;

        dic = dataList.get(position);

        // Opening and closing strings are joined as given: "9 AM" and "5 PM" give "9 AM to 5 PM",
        // and missing keys give just " to ".
        final String strliveview = dic.optString("opening") + " to " + dic.optString("closing");


        // Only the exact string "1" hides the keypad button; INVISIBLE keeps its space so the
        // other buttons stay in place.
        if (dic.optString("WasDeleted").equals("1")) {
            llkeypadcode.setVisibility(View.INVISIBLE);
        }

        TVaacesstitle.setText(dic.optString("site_name"));
        TVaacessaddress.setText(dic.optString("street_address"));
        TVacessstatustiming.setText(strliveview);

        // A missing or non-array user_units is logged and leaves the unit list empty; units parsed
        // before a bad element are kept.
        try {
            JSONArray jaryservice = dic.getJSONArray("user_units");
            for (int i13 = 0; i13 < jaryservice.length(); i13++) {

                serviceunitlist.add(jaryservice.getJSONObject(i13));

            }
        } catch (Exception e) {
            Log.e("error :", e.getMessage() + "");
        }

        // Height is set only after the data arrives because the measurement walks the adapter's
        // current rows; a ListView nested in a list row would otherwise show just part of its
        // units.
        myAccessUnitListAdapter.updateList(serviceunitlist);
        setListViewHeightBasedOnChildren(lvservices);


        // The cast here and in the click handlers requires the context to be a Bottommainactivity.
        int displayWidth = Internet.getDisplayWidth((Bottommainactivity) context);
        System.out.println(displayWidth);

        viewpageraccess = view.findViewById(R.id.viewpageraccess);

        viewpageraccess.setClipToPadding(false);

        // With 30% padding on each side and clipping off, the current page fills the middle 40%
        // and neighbouring pages peek in: on a 1080 px display that is 324 px on each side and 432
        // px for the page.
        viewpageraccess.setPadding(displayWidth * 30 / 100, 0, displayWidth * 30 / 100, 0);
        ViewpagerAccessAdapter viewpagerAccessAdapter = new ViewpagerAccessAdapter(context, new ArrayList<JSONObject>());
        viewpageraccess.setAdapter(viewpagerAccessAdapter);
        // Without storage_accesses, the last block of this method hides the whole pager area.
        if (dic.has("storage_accesses")) {
            try {
                // Created before parsing, so if anything below throws, the pager still receives
                // whatever entries were added so far, possibly none.
                mviewpagerlist = new ArrayList<>();
                final JSONArray jary = dic.getJSONArray("storage_accesses");
                Log.e("jsonAry", jary + "");

                // Only the first access entry's times drive the gate status text; an empty array
                // throws here, is caught below, and leaves the pager empty.
                final String strot = jary.getJSONObject(0).optString("OpenTime");
                final String strct = jary.getJSONObject(0).optString("CloseTime");

                final SimpleDateFormat  sdfAmPm;
                SimpleDateFormat sdfs;
                // Exactly 00:00:00 to 23:59:59 counts as round-the-clock; any other pair is parsed
                // as a daily window.
                if (strot.equals("00:00:00") && strct.equals("23:59:59")) {
                    TVgateacessstatustiming.setText("24 HOUR ACCESS");
                    TVgateacessstatus.setText("SITE OPEN NOW");

                } else {
                    // Times parsed without a date land on 1 January 1970, so today's year, month
                    // and day are copied onto both before comparing with now. Example: OpenTime
                    // 08:00:00 and CloseTime 18:00:00 display "08:00 AM to 06:00 PM", and at 12:30
                    // the site reads as open.
                    sdfs = new SimpleDateFormat("HH:mm:ss");
                    sdfAmPm = new SimpleDateFormat("hh:mm a");
                    Date startTime = sdfs.parse(strot);
                    Date endTime = sdfs.parse(strct);
                    Date date = Calendar.getInstance().getTime();
                    startTime.setMonth(date.getMonth());
                    endTime.setMonth(date.getMonth());
                    startTime.setYear(date.getYear());
                    endTime.setYear(date.getYear());
                    startTime.setDate(date.getDate());
                    endTime.setDate(date.getDate());

                    TVgateacessstatustiming.setText(sdfAmPm.format(startTime) + " to " + sdfAmPm.format(endTime));
                    // Both bounds are exclusive, so at exactly the opening or closing instant the
                    // site reads as closed.
                    if (date.after(startTime) && date.before(endTime)) {
                        TVgateacessstatus.setText("SITE OPEN NOW");
                    } else {
                        TVgateacessstatus.setText("SITE CLOSED");
                    }
                }

                for (int i = 0; i < jary.length(); i++) {
                    final JSONObject jobj = jary.getJSONObject(i);
                    mviewpagerlist.add(jobj);

                }

            } catch (Exception e) {
                Log.e("error :", e.getMessage() + "");
            }
            // Runs after the try, so the pager gets the list even when parsing failed part-way.
            viewpagerAccessAdapter.updateView(mviewpagerlist);

        } else {
            TVnodeviceaccess.setVisibility(View.VISIBLE);
            TVdeviceaccess.setVisibility(View.GONE);
            TVdeviceaccesslocation.setVisibility(View.GONE);
        }

        final TabLayout tab = view.findViewById(R.id.tablayout);
        // autoRefresh true makes the tabs follow later changes to the pager's adapter.
        tab.setupWithViewPager(viewpageraccess, true);

        // gate_flag "0" or "2" shows the closed label and hides the hours; any other value,
        // including a missing key, takes the open branch.
        if (dic.optString("gate_flag").equals("0") || dic.optString("gate_flag").equals("2")) {
            TVacessstatus.setText(R.string.strClosed);
            TVacessstatus.setTextColor(Color.parseColor("#000000"));
            TVacessstatus.setTypeface(tfbold);
            TVacessstatustiming.setVisibility(View.GONE);

            TVdeviceaccesslocation.setVisibility(View.GONE);
            TVdeviceaccess.setVisibility(View.GONE);
            TVnodeviceaccess.setVisibility(View.GONE);
            viewpageraccess.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);
        } else {
            TVacessstatus.setText(R.string.strOpenNow);
            viewpageraccess.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);

            TVdeviceaccess.setVisibility(View.GONE);
            TVdeviceaccesslocation.setVisibility(View.GONE);
            TVnodeviceaccess.setVisibility(View.GONE);
            TVacessstatustiming.setVisibility(View.VISIBLE);

            // user_payment equal to "yes" dims the pager to 20% opacity and shows the suspended
            // notice; any other value restores full opacity and hides it.
            if (dic.optString("user_payment").equals("yes")) {
                viewpagerlayout.setAlpha(0.20f);
                TVcustomeraccountsuspended.setVisibility(View.VISIBLE);
            } else {
                viewpagerlayout.setAlpha(1.0f);
                TVcustomeraccountsuspended.setVisibility(View.GONE);
            }
        }

        // Each row needs numeric latitude and longitude strings; parseDouble throws on a missing
        // key and nothing in getView catches it.
        final double latitude2 = Double.parseDouble(dic.optString("latitude"));
        final double longitude2 = Double.parseDouble(dic.optString("longitude"));

        double latitude1 = gps.getLatitude();
        double longitude1 = gps.getLongitude();

        Log.e("current location", latitude1 + "==" + longitude1);
        Log.e("site location", latitude2 + "==" + longitude2);

        // distance returns kilometres, rounded to two places before scaling, so the result moves
        // in 10 m steps: 0.1234 km rounds to 0.12 and becomes 120 m.
        double meter = round(distance(latitude2, longitude2, latitude1, longitude1), 2);
        meter = meter * 1000;
        int mymeter = (int) meter;
        int sitedis;
        // meters_distance is the site's allowed radius in metres; when missing or not a number it
        // falls back to 1000. A fractional radius is truncated, so 150.9 becomes 150.
        try {
            double sd = Double.parseDouble(dic.optString("meters_distance"));
            sitedis = (int) sd;
            Log.e("sitedis====", sitedis + "");
            Log.e("mydist====", mymeter + "");
        } catch (Exception e) {
            sitedis = 1000;
            Log.e("Default sitedis====", sitedis + "");
            Log.e("mydist====", mymeter + "");

        }
        // Every in-range row overwrites the application's current site, so when several sites are
        // in range the one bound last wins.
        if (mymeter <= sitedis) {
            MyApplication.getInstance().setCurrentSiteID(dic.optString("site_id"));
        }
        // Runs after the gate_flag block and overrides its pager and label visibility. Out of
        // range hides the pager and tabs and shows the location notice, leaving opacity and the
        // suspended notice as set above; in range resets both and re-applies the user_payment
        // dimming.
        if (mymeter > sitedis) {
            viewpageraccess.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            TVdeviceaccesslocation.setVisibility(View.VISIBLE);
            TVdeviceaccess.setVisibility(View.GONE);
            TVnodeviceaccess.setVisibility(View.GONE);
        } else {
            TVdeviceaccesslocation.setVisibility(View.GONE);
            TVdeviceaccess.setVisibility(View.GONE);
            TVnodeviceaccess.setVisibility(View.GONE);
            viewpageraccess.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);

            viewpagerlayout.setAlpha(1.0f);
            TVcustomeraccountsuspended.setVisibility(View.GONE);

            if (dic.optString("user_payment").equals("yes")) {
                viewpagerlayout.setAlpha(0.20f);
                TVcustomeraccountsuspended.setVisibility(View.VISIBLE);
            }
        }

        IVapplogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads dataList at click time, so it uses whatever row sits at this position
                // then; the logo and the card both open screen 2 with that site_id.
                final JSONObject dic = dataList.get(position);

                Bundle args = new Bundle();
                args.putString("site_id", dic.optString("site_id"));
                ((Bottommainactivity) context).displayScreen(2, args);
            }
        });

        rlparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final JSONObject dic = dataList.get(position);

                Bundle args = new Bundle();
                args.putString("site_id", dic.optString("site_id"));
                ((Bottommainactivity) context).displayScreen(2, args);
            }
        });

        llcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialer opens only if READ_PHONE_STATE is already granted; otherwise the
                    // tap does nothing and no permission is requested. ACTION_DIAL only pre-fills
                    // the number and does not place the call.
                    int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dic.optString("office_phone")));
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e("error :", e.getMessage() + "");
                }
            }
        });

        lldirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager lm = null;

                // With the GPS provider off, the activity is asked to show its settings prompt
                // instead of opening directions.
                lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (lm != null) {
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        ((Bottommainactivity) context).showSettingsAlert();

                    } else {
                        String uri = "http://maps.google.com/maps";
                        final JSONObject dic = dataList.get(position);
                        // Driving coordinates are used only when both are non-empty; otherwise the
                        // route ends at the site's latitude and longitude. The start point is the
                        // tracker's current fix.
                        if (!dic.optString("driving_latitude").isEmpty() && !dic.optString("driving_longitude").isEmpty()) {
                            uri = "http://maps.google.com/maps?saddr=" + gps.getLatitude() + ","
                                    + gps.getLongitude() + "&daddr="
                                    + dic.optString("driving_latitude") + "," + dic.optString("driving_longitude");
                        } else {
                            uri = "http://maps.google.com/maps?saddr=" + gps.getLatitude() + ","
                                    + gps.getLongitude() + "&daddr="
                                    + dic.optString("latitude") + "," + dic.optString("longitude");
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        context.startActivity(intent);
                    }
                }
            }
        });

        llkeypadcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The site is looked up by position only when OK is tapped in the password dialog.
                opendialogkeypadpassword(position);
            }
        });

        // Spaces are percent-encoded so Picasso can load the address; a failed load falls back to
        // the bundled app icon, and an empty site_logo loads that icon directly.
        String url = dic.optString("site_logo").replaceAll(" ", "%20");

        if (url != "" && url != null && !url.isEmpty()) {
            Picasso.with(context)
                    .load(url)
                    .error(R.mipmap.appiconnew)
                    .into(IVapplogo);
        } else {
            Picasso.with(context)
                    .load(R.mipmap.appiconnew)
                    .into(IVapplogo);
        }
        // Runs last so it overrides both the gate and distance blocks: with no storage_accesses
        // the whole pager area is hidden and the no-access notice shown.
        if (!dic.has("storage_accesses")) {
            viewpagerlayout.setVisibility(View.GONE);
            TVnodeviceaccess.setVisibility(View.VISIBLE);
            viewpageraccess.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            TVdeviceaccess.setVisibility(View.GONE);
            TVdeviceaccesslocation.setVisibility(View.GONE);
            TVacessstatustiming.setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Re-runs the distance check for the rows on screen without rebinding them: it asks the
     * tracker for a fresh fix, then for each visible child applies the same radius rules and view
     * toggles as getView's distance block. Any failure, such as a row without numeric coordinates
     * or no row bound yet, stops the whole pass and is only logged.
     */
    public void refreshLocationCheck(ListViewStickyHeader lv) {

        try {
            gps.getLocation();
            double latitude1 = gps.getLatitude();
            double longitude1 = gps.getLongitude();

            // Child index 0 maps to the first visible position, so with first visible 4 and three
            // children it updates dataList rows 4, 5 and 6; this relies on list positions matching
            // dataList indices.
            int start = lv.getFirstVisiblePosition();
            int count = lv.getChildCount();
            for (int i = start; i < start + count; i++) {

                final View view = lv.getChildAt(i - start);

                final TabLayout tab = view.findViewById(R.id.tablayout);
                viewpageraccess = view.findViewById(R.id.viewpageraccess);
                TVdeviceaccesslocation = view.findViewById(R.id.TVdeviceaccesslocation);
                TVdeviceaccess = view.findViewById(R.id.TVdeviceaccess);
                TVnodeviceaccess = view.findViewById(R.id.TVnodeviceaccess);
                viewpagerlayout = view.findViewById(R.id.viewpagerlayout);
                TVcustomeraccountsuspended = view.findViewById(R.id.TVcustomeraccountsuspended);

                final JSONObject dic = dataList.get(i);

                final double latitude2 = Double.parseDouble(dic.optString("latitude"));
                final double longitude2 = Double.parseDouble(dic.optString("longitude"));

                Log.e("current location", latitude1 + "==" + longitude1);
                Log.e("site location", latitude2 + "==" + longitude2);

                double meter = round(distance(latitude2, longitude2, latitude1, longitude1), 2);
                meter = meter * 1000;
                int mymeter = (int) meter;
                int sitedis;
                try {
                    double sd = Double.parseDouble(dic.optString("meters_distance"));
                    sitedis = (int) sd;
                    Log.e("sitedis====", sitedis + "");
                    Log.e("mydist====", mymeter + "");
                } catch (Exception e) {
                    sitedis = 1000;
                    Log.e("Default sitedis====", sitedis + "");
                    Log.e("mydist====", mymeter + "");

                }

                if (mymeter <= sitedis) {
                    MyApplication.getInstance().setCurrentSiteID(dic.optString("site_id"));
                }

                if (mymeter > sitedis) {
                    viewpageraccess.setVisibility(View.GONE);
                    tab.setVisibility(View.GONE);
                    TVdeviceaccesslocation.setVisibility(View.VISIBLE);
                    TVdeviceaccess.setVisibility(View.GONE);
                    TVnodeviceaccess.setVisibility(View.GONE);
                } else {
                    TVdeviceaccesslocation.setVisibility(View.GONE);
                    TVdeviceaccess.setVisibility(View.GONE);
                    TVnodeviceaccess.setVisibility(View.GONE);
                    viewpageraccess.setVisibility(View.VISIBLE);
                    tab.setVisibility(View.VISIBLE);

                    viewpagerlayout.setAlpha(1.0f);
                    TVcustomeraccountsuspended.setVisibility(View.GONE);

                    if (dic.optString("user_payment").equals("yes")) {
                        viewpagerlayout.setAlpha(0.20f);
                        TVcustomeraccountsuspended.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Error  : ", e.getMessage() + "");
        }
    }

    /**
     * Replaces the rows in place and redraws. data must be a different object from dataList, since
     * clear() would empty it first and leave the adapter with no rows.
     */
    public void updateList(ArrayList<JSONObject> data) {

        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Sizes a ListView to show every row at once by measuring each row and adding one divider
     * height per row. Example: three rows 120 px tall with 2 px dividers give 360 + 6 = 366 px.
     * The previous row view is passed back as convertView so the adapter may reuse it between
     * measurements. A null adapter leaves the height unchanged.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View listItem = null;
        // Built from the list's current width in UNSPECIFIED mode, so rows are not held to a fixed
        // width; before the first layout that width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * listAdapter.getCount());
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Great-circle distance in kilometres by the spherical law of cosines: the central angle in
     * degrees times 60 gives nautical miles, times 1.1515 statute miles, times 1.609344
     * kilometres. Example: two points one degree of latitude apart on the same meridian give 60 ×
     * 1.1515 × 1.609344 ≈ 111.19 km.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // For identical points rounding can push the sum just past 1, making acos return NaN;
        // round later turns that NaN into 0.
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;

        return (dist * 1.609344);
    }

    /**
     * Rounds half up to the given number of decimals by scaling with a power of ten:
     * round(1.23456, 2) scales to 123.456, rounds to 123 and returns 1.23. Negative places are
     * rejected.
     */
    private static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Asks for the account password before the keypad code is fetched; the dialog is not
     * cancelable, so only its two buttons close it.
     */
    private void opendialogkeypadpassword(final int pos) {
        final Dialog dialog;
        dialog = new Dialog(context, R.style.DialogFragmentTheme);
        dialog.setContentView(R.layout.custom_dialog_touch_id);
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setGravity(Gravity.CENTER);
        }
        final EditText Etpassword = dialog.findViewById(R.id.Etpassword);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        ImageView IVtouchID = dialog.findViewById(R.id.IVtouchID);
        TextView TVmessage = dialog.findViewById(R.id.TVmessage);
        // The touch-ID image is hidden so only password entry is offered.
        IVtouchID.setVisibility(View.GONE);
        TVmessage.setText(R.string.strEnterPassword);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the input method service is unavailable, OK does nothing and the dialog stays
                // open. An empty password just closes the dialog; a non-empty one closes it and
                // requests the code for the site at pos.
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(Etpassword.getWindowToken(), 0);
                    if (!Etpassword.getText().toString().equals("")) {
                        dialog.dismiss();
                        final JSONObject dic = dataList.get(pos);
                        final String siteid = dic.optString("site_id");
                        final String strpassword = Etpassword.getText().toString();
                        getkeycodeview(strpassword, siteid);
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(Etpassword.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the code, site name and address returned by the server; only the close area dismisses
     * it, and each call loads its typefaces from assets again.
     */
    private void opendialogkeypadcodeview(final String accesscode, final String sitename, final String siteaddress) {

        final Dialog dialog;

        dialog = new Dialog(context, R.style.DialogFragmentTheme);

        dialog.setContentView(R.layout.custom_keypadcode_view);
        dialog.setCancelable(false);

        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_belowkeypadcode = dialog.findViewById(R.id.txt_belowkeypadcode);
        TextView txt_sitename = dialog.findViewById(R.id.txt_sitename);
        TextView txt_siteaddress = dialog.findViewById(R.id.txt_siteaddress);
        TextView TVKeypadcode = dialog.findViewById(R.id.TVKeypadcode);
        final TextView txt_close = dialog.findViewById(R.id.txt_close);
        LinearLayout llclose = dialog.findViewById(R.id.llclose);

        txt_title.setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Heavy.ttf"));
        txt_belowkeypadcode.setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf"));
        txt_sitename.setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf"));
        txt_siteaddress.setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf"));
        txt_close.setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf"));
        TVKeypadcode.setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf"));

        txt_sitename.setText(sitename);
        TVKeypadcode.setText(accesscode);
        txt_siteaddress.setText(siteaddress);

        llclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Posts the user id, password and site id to the keypad-code endpoint behind a spinner, then
     * shows either the server's message or the code dialog.
     */
    private void getkeycodeview(final String strpassword, final String siteid) {

        mBar = new ProgressDialog(context, R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();
        String url = null;
        if (msession.getURL().contains("https")) {
            url = msession.getURL() + "/easycode/";
        } else {
            url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }
        String url1 = url + "keypad_code.php";

        StringRequest req = new StringRequest(Request.Method.POST, url1,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The spinner is dismissed before parsing so it closes even when the body
                        // is not JSON; the try and finally tolerate mBar already being null.
                        try {
                            try {
                                mBar.dismiss();
                                mBar = null;

                            } catch (Exception ignored) {
                            } finally {
                                mBar = null;
                            }
                            JSONObject obj = new JSONObject(response);
                            Log.e("obj", obj + "");

                            // flag 0 means refused and its message is shown; any other flag must
                            // carry user_data, and a missing key or non-integer flag ends in the
                            // JSONException log with no dialog.
                            if (obj.getInt("flag") == 0) {
                                Toast.makeText(context, obj.optString("message") + "",
                                        Toast.LENGTH_SHORT).show();

                            } else {

                                JSONObject jobj = obj.getJSONObject("user_data");
                                final String key_code = jobj.optString("access_code");
                                final String site_name = jobj.optString("site_name");
                                final String address = jobj.optString("street_address");

                                opendialogkeypadcodeview(key_code, site_name, address);

                            }
                        } catch (JSONException e) {
                            Log.e("error :", e.getMessage() + "");
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                try {
                    mBar.dismiss();
                    mBar = null;

                } catch (Exception ignored) {
                } finally {
                    mBar = null;
                }

                Toast.makeText(context, "error"
                        , Toast.LENGTH_LONG).show();

            }
        }) {

            // Volley sends these as a form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                //Creating Map String Params.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", msession.getuserid());
                params.put("password", strpassword);
                params.put("site_id", siteid);
                return params;
            }

        };

        // Each attempt waits up to 50 seconds; retry rethrows, so the first failure goes straight
        // to the error listener.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        req.setRetryPolicy(policy);
        if (context != null)
            MyApplication.getInstance().getRequestQueue()
                    .add(req);
    }

    /**
     * Reports fingerprint readiness: true when a sensor exists, at least one fingerprint is
     * enrolled and the lock screen is secured; false when the device offers no fingerprint
     * service.
     */
    private boolean checkFinger() {

        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager != null) {
            try {
                //Check whether the device has a Fingerprint sensor.
                //Check whether at least one fingerprint is registered
                //Check whether lock screen security is enabled or not
                return fingerprintManager.isHardwareDetected() &&
                        fingerprintManager.hasEnrolledFingerprints() &&
                        keyguardManager != null && keyguardManager.isKeyguardSecure();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Creates an AES key under KEY_NAME in AndroidKeyStore for CBC with PKCS7 padding, usable only
     * after the user authenticates, and keeps the loaded keystore in keyStore for generateCipher.
     * Keystore setup failures are wrapped in FingerprintException; other exceptions are printed
     * and swallowed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void generateKey() throws FingerprintException{
        try{

            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator=KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,"AndroidKeyStore");
            // load(null) must run before the keystore is used; AndroidKeyStore has no file or
            // password to open.
            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME,KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();

            Log.e("keygenerator", keyGenerator.generateKey() + "");

        }catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | CertificateException
                | IOException exc) {
            exc.printStackTrace();
            throw new FingerprintException(exc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds an AES/CBC/PKCS7Padding cipher in encrypt mode from the KEY_NAME key; keyStore must
     * already be loaded by generateKey. Because the key requires user authentication, using the
     * cipher depends on a successful authentication such as a fingerprint scan through a
     * CryptoObject.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private Cipher generateCipher()throws FingerprintException{
        try {
            Cipher cipher=Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            SecretKey key=(SecretKey)keyStore.getKey(KEY_NAME,null);
            cipher.init(Cipher.ENCRYPT_MODE,key);
            return cipher;
        }catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | UnrecoverableKeyException | KeyStoreException e)
        {
            e.printStackTrace();
            throw new FingerprintException(e);
        }
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Wraps keystore and cipher setup failures so callers catch one checked type while the
     * original cause is kept.
     */
    private class FingerprintException extends Exception {
        FingerprintException(Exception e) {
            super(e);
        }
    }
}
