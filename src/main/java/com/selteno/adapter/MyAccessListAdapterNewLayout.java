/*
 * Renders each site record (a JSONObject) as a list row showing name, address, hours, nested unit
 * and access-device lists. It then decides from the gate flag, payment state, cloud mode and the
 * phone's distance to the site whether the device list can be used. getView builds each row and
 * records the in-range site in MyApplication, while refreshLocationCheck and hideKeypadIcons later
 * rewrite only the rows on screen. The keypad button opens a password dialog that starts one of
 * two request chains: in cloud mode a bearer token (only when expired), then the site, then its
 * cards; otherwise a single POST. Both chains end in opendialogkeypadcodeview, and their steps
 * pass data through the siteid, strECSite and mBar fields, so each step must finish before the
 * next reads them.
 */
package com.selteno.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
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


import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.fingerprint.FingerprintHandler;
import com.selteno.fragment.bottomnavigation.Bottommainactivity;
import com.selteno.gps.GPSTracker;
import com.selteno.utils.AppSession;
import com.selteno.utils.HostSettings;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.selteno.view.ListViewStickyHeader;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects its Context to be a Bottommainactivity, because getView and the click handlers cast it
 * to that type; any other Context makes getView throw ClassCastException.
 */
public class MyAccessListAdapterNewLayout extends BaseAdapter {
    /**
     * Public and shared by reference: updateList refills this same list, and rows and click
     * handlers read it by position, so changing it without notifyDataSetChanged leaves positions
     * pointing at different sites.
     */
    public ArrayList<JSONObject> dataList;
    private Context context;
    /**
     * These fields point at the views of whichever row was handled last; getView, hideKeypadIcons
     * and refreshLocationCheck reassign them per row before use, so they carry nothing across
     * rows.
     */
    private TextView TVdeviceaccess,TVdeviceaccesslocation,TVnodeviceaccess,TVcustomeraccountsuspended;
    /**
     * Replaced by a new tracker on every getView call; refreshLocationCheck and the directions
     * button read whichever tracker was created last.
     */
    private GPSTracker gps;
    private Typeface tfheavy,tfregular,tfbold,tflight,tfsemibold,tfblack;
    /**
     * Created only by getkeycodeview and set back to null after each dismiss, which is why every
     * other use is wrapped in a try.
     */
    private ProgressDialog mBar;
    private AppSession msession;
    /**
     * Site key of the pending keypad request: the OK button sets site_code in cloud mode or
     * site_id otherwise, and the cloud request URLs read it later.
     */
    private String siteid;
    private ListView lvaccess;
    /**
     * Cached from the session on each getView call; refreshLocationCheck reads it, so at least one
     * row must have been built first.
     */
    private Boolean cloudEC;
    /**
     * Raw body of the cloud site response, held between getMyCloudSite and getMyCloudCards so the
     * card step can combine both replies.
     */
    private String strECSite;
    /**
     * Rebuilt on every getView call with only that row's storage_accesses entries.
     */
    private ArrayList<JSONObject> mviewpagerlist;
    private LayoutInflater mLayoutInflater;


    /************* Define Finger Changes Here ************/
    private KeyStore keyStore;
    private static final String KEY_NAME = "SwA";
    /**
     * Looked up each time the password dialog opens; it is null when the device offers no
     * fingerprint service.
     */
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;
    /*****************************************************/

    public MyAccessListAdapterNewLayout(Context context, ArrayList<JSONObject> dataList) {
        this.context = context;
        this.dataList = dataList;
        // Fetched once and reused by getView to inflate every row.
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Typefaces are loaded from assets once per adapter rather than per row;
        // opendialogkeypadcodeview loads its own copies each time it runs.
        tfheavy = Typeface.createFromAsset(context.getAssets(), "Lato-Heavy.ttf");
        tflight = Typeface.createFromAsset(context.getAssets(), "Lato-Light.ttf");
        tfsemibold = Typeface.createFromAsset(context.getAssets(), "Lato-Semibold.ttf");
        tfblack = Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf");
        tfbold = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
        tfregular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");


    }

    @Override
    public int getCount() {
        // The row count follows dataList directly, so the list should change only through
        // updateList or be followed by notifyDataSetChanged.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the site object; callers read the row from
        // dataList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds one site row and applies visibility rules in a fixed order: gate status first, then
     * the cloud and distance check, and the no-device fallback last. Each later block overrides
     * the earlier ones for the same views. As a side effect, it also records in MyApplication the
     * site whose allowed distance contains the phone.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and the passed convertView is discarded, so no
        // view state from an earlier row can carry into this one.
        convertView =  mLayoutInflater.inflate(R.layout.myaccess_listitem_newlayout, null);


        Log.d("AccessListAdapter", "getView declaring new GPS tracker.");


        // A new tracker for each row; its coordinates feed the distance check below, and it stays
        // in the gps field for later refreshes and the directions button.
        gps = new GPSTracker(context);

        ArrayList<JSONObject> myaccessunitlist = new ArrayList<>();

        ListView lvunits = (ListView) convertView.findViewById(R.id.lvunits);
        // The units list starts with an empty adapter and is filled once user_units has been
        // parsed below.
        MyAccessUnitListAdapter myaccessunitAdapter = new MyAccessUnitListAdapter(context, new ArrayList<JSONObject>());
        lvunits.setAdapter(myaccessunitAdapter);

        TextView Tvtitle = (TextView) convertView.findViewById(R.id.TVaacesstitle);
        TextView Tvaddress = (TextView) convertView.findViewById(R.id.TVaacessaddress);
        TextView Tvstatustimings = (TextView) convertView.findViewById(R.id.TVacessstatustiming);
        TextView TvStatus = (TextView) convertView.findViewById(R.id.TVacessstatus);
        TextView Tvgatestatustimings = (TextView) convertView.findViewById(R.id.TVgateacessstatustiming);
        TextView TvGateStatus = (TextView) convertView.findViewById(R.id.TVgateacessstatus);
        TVdeviceaccess = (TextView) convertView.findViewById(R.id.TVdeviceaccess);
        TVdeviceaccesslocation = (TextView) convertView.findViewById(R.id.TVdeviceaccesslocation);
        TVnodeviceaccess = (TextView) convertView.findViewById(R.id.TVnodeviceaccess);
        TVcustomeraccountsuspended = (TextView) convertView.findViewById(R.id.TVcustomeraccountsuspended);

        final ImageView IVLogo = (ImageView) convertView.findViewById(R.id.IVapplogo);
        LinearLayout llcall = (LinearLayout) convertView.findViewById(R.id.llcall);
        LinearLayout llkeypadcode = (LinearLayout) convertView.findViewById(R.id.llkeypadcode);
        LinearLayout lldirection = (LinearLayout) convertView.findViewById(R.id.lldirection);
        lvaccess = (ListView) convertView.findViewById(R.id.lvaccess);
        // The device list likewise starts empty and is filled from storage_accesses further down.
        MyAccessIconListAdapter myaccessiconAdapter = new MyAccessIconListAdapter(context, new ArrayList<JSONObject>());
        lvaccess.setAdapter(myaccessiconAdapter);
        RelativeLayout rlparent = (RelativeLayout) convertView.findViewById(R.id.rlparent);

        Tvaddress.setTypeface(tfregular);
        Tvstatustimings.setTypeface(tfregular);
        TVdeviceaccess.setTypeface(tfregular);
        TVdeviceaccesslocation.setTypeface(tfregular);
        TVnodeviceaccess.setTypeface(tfregular);
        TvStatus.setTypeface(tfbold);
        Tvtitle.setTypeface(tfblack);
        Tvgatestatustimings.setTypeface(tfregular);
        TvGateStatus.setTypeface(tfbold);

        // Session singleton; cloud mode and the password are read from it here and again inside
        // click handlers at click time.
        msession = AppSession.getInstance(context);

        cloudEC = msession.getCloudEC();
        // Gate status and gate hours are made visible only in cloud mode; otherwise they keep the
        // visibility set in the layout.
        if (cloudEC) {
            Tvgatestatustimings.setVisibility(View.VISIBLE);
            TvGateStatus.setVisibility(View.VISIBLE);
        }

        final JSONObject obj = dataList.get(position);
        // Opening and closing strings are used as given, so "08:00" and "18:00" give "08:00 to
        // 18:00  LOCAL TIME"; missing keys yield empty strings around " to ".
        String strstatustime = obj.optString("opening") + " to " + obj.optString("closing") + "  LOCAL TIME";

        // A deleted site keeps its row but hides the keypad button; INVISIBLE keeps the button's
        // space, so the row layout does not shift.
        if (obj.optString("WasDeleted").equals("1")) {
            llkeypadcode.setVisibility(View.INVISIBLE);
        }
        Tvtitle.setText(obj.optString("site_name"));
        Tvaddress.setText(obj.optString("street_address"));
        Tvstatustimings.setText(strstatustime);
        try {
            // A missing or malformed user_units array is only logged, and the units list then
            // holds whatever was parsed before the failure, possibly nothing.
            JSONArray unitSize = obj.getJSONArray("user_units");
            for (int i = 0; i < unitSize.length(); i++) {
                JSONObject e = unitSize.getJSONObject(i);
                myaccessunitlist.add(e);
            }
        } catch (Exception e) {
            Log.e("error :", "" + e.getMessage());
        }
        // Hands the parsed units to the nested adapter, replacing the empty list it was created
        // with.
        myaccessunitAdapter.updateList(myaccessunitlist);

        // Sizes the nested units list to the height of all its items, so it does not scroll inside
        // the parent row.
        setListViewHeightBasedOnChildren(lvunits);


        // The width is only printed, but the cast still requires the Context to be a
        // Bottommainactivity.
        int divice_width = Internet.getDisplayWidth((Bottommainactivity) context);

        System.out.println(divice_width);

        // Rows without storage_accesses skip the gate hours and the device list and show the
        // no-device notice instead.
        if (obj.has("storage_accesses")) {

            try {

                mviewpagerlist = new ArrayList<>();
                JSONArray jsonAry = obj.getJSONArray("storage_accesses");
                Log.d("jsonAry", "" + jsonAry);
                // Only the first access entry sets the gate hours; an empty array makes
                // getJSONObject(0) throw, and the catch below leaves the device list empty.
                String strOpenTime = jsonAry.getJSONObject(0).optString("OpenTime");
                String strCloseTime = jsonAry.getJSONObject(0).optString("CloseTime");

                String timeString = "";
                // Exactly 00:00:00 to 23:59:59 means round-the-clock access, and the site is
                // reported open without comparing times.
                if ((strOpenTime.equals("00:00:00") && strCloseTime.equals("23:59:59")))
                {
                    timeString = "24 HOUR ACCESS";
                    TvGateStatus.setText("SITE OPEN NOW");
                }
                else
                {
                    // HH:mm:ss reads 24-hour values and hh:mm a prints them in 12-hour form; in an
                    // English locale, 06:00:00 and 22:00:00 become "06:00 AM to 10:00 PM".
                    SimpleDateFormat  original_time  = new SimpleDateFormat("HH:mm:ss");
                    SimpleDateFormat  formatted_time = new SimpleDateFormat("hh:mm a");
                    Date e =  original_time.parse(strOpenTime);
                    Date f =  original_time.parse(strCloseTime);

                    Date now = Calendar.getInstance().getTime();

                    // Parsed times fall on 1 January 1970, so month, year and day are copied from
                    // now before comparing; otherwise every time would fall before now.
                    e.setMonth(now.getMonth());
                    f.setMonth(now.getMonth());
                    e.setYear(now.getYear());
                    f.setYear(now.getYear());
                    e.setDate(now.getDate());
                    f.setDate(now.getDate());
                    timeString = formatted_time.format(e) + " to " + formatted_time.format(f) + "  LOCAL TIME";

                    // Only a time strictly between opening and closing counts as open, so the
                    // exact opening or closing moment reads as closed.
                    if (now.after(e) && now.before(f)){
                        TvGateStatus.setText("SITE OPEN NOW");
                    }
                    else{
                        TvGateStatus.setText("SITE CLOSED");
                    }
                }

                Tvgatestatustimings.setText(timeString);

                // Every access entry, not just the first, goes into the device list.
                for (int i = 0; i < jsonAry.length(); i++) {
                    JSONObject e = jsonAry.getJSONObject(i);
                    mviewpagerlist.add(e);
                }
            } catch (Exception e) {
                // The device list then gets the entries collected so far, which is none when the
                // time parsing failed.
                Log.e("error :", "" + e.getMessage());
            }
            myaccessiconAdapter.updateList(mviewpagerlist);
            // Sized like the units list, so every access device shows inside the row.
            setListViewHeightBasedOnChildren(lvaccess);
        } else {
            TVnodeviceaccess.setVisibility(View.VISIBLE);
            TVdeviceaccess.setVisibility(View.GONE);
            TVdeviceaccesslocation.setVisibility(View.GONE);
        }

        // A gate flag of 0 or 2 marks the site closed and hides the hours line; any other value,
        // including a missing flag, counts as open.
        if (obj.optString("gate_flag").equals("0") || obj.optString("gate_flag").equals("2")) {
            TvStatus.setText(R.string.strClosed);
            TvStatus.setTextColor(Color.parseColor("#000000"));
            TvStatus.setTypeface(tfbold);
            Tvstatustimings.setVisibility(View.GONE);
            TVdeviceaccesslocation.setVisibility(View.GONE);
            TVdeviceaccess.setVisibility(View.GONE);
            TVnodeviceaccess.setVisibility(View.GONE);
            lvaccess.setVisibility(View.VISIBLE);
        } else {
            TvStatus.setText(R.string.strOpenNow);
            lvaccess.setVisibility(View.VISIBLE);
            TVdeviceaccess.setVisibility(View.GONE);
            TVdeviceaccesslocation.setVisibility(View.GONE);
            TVnodeviceaccess.setVisibility(View.GONE);
            Tvstatustimings.setVisibility(View.VISIBLE);
            // A user_payment of yes dims the device list to 20% opacity and shows the suspended
            // notice; the distance block below applies the same rule again.
            if (obj.optString("user_payment").equals("yes")) {
                lvaccess.setAlpha((float) 0.2);
                TVcustomeraccountsuspended.setVisibility(View.VISIBLE);

            } else {
                lvaccess.setAlpha((float) 1);
                TVcustomeraccountsuspended.setVisibility(View.GONE);
            }
        }

        // Compare the distance to the site with the site's allowed distance
        double current_site_lattitude = Double.parseDouble(obj.optString("latitude"));
        // Latitude and longitude have no fallback: a missing value becomes an empty string, and
        // parseDouble throws NumberFormatException out of getView.
        double current_site_longitude = Double.parseDouble(obj.optString("longitude"));
        // Reads the tracker created for this row; its values decide both the device-list
        // visibility and the current-site record.
        double current_lattitude = gps.getLatitude();
        double current_longitude = gps.getLongitude();


        Log.d("current location", current_lattitude + "==" + current_longitude);
        Log.d("site location", current_site_lattitude + "==" + current_site_longitude);

        // distance returns kilometres; rounding to two places and scaling by 1000 gives whole
        // metres in steps of 10, so 0.4567 km becomes 0.46 and then 460.
        double dist = distance(current_site_lattitude, current_site_longitude, current_lattitude, current_longitude);
        dist = round(dist, 2);

        int mydist = (int) (dist * 1000);
        int sitedis;

        try {
            // A fractional meters_distance is truncated, so 250.9 gives 250; a missing or
            // non-numeric value throws and falls back to 1000 metres.
            sitedis = (int) Double.parseDouble(obj.optString("meters_distance"));
            Log.d("sitedis====", "" + sitedis);
            Log.d("mydist====", "" + mydist);
        } catch (Exception e) {
            sitedis = 1000;
            Log.d("Default sitedis====", "" + sitedis);
            Log.d("mydist====", "" + mydist);
        }

        // Within range, including exactly on the limit, this row becomes the current site in
        // MyApplication; when several rows are in range, the last one built wins, and in cloud
        // mode its isEnabled value is stored with it.
        if (mydist <= sitedis) {
            MyApplication.getInstance().setCurrentSiteID(obj.optString("site_id"));
            if (cloudEC) {
                MyApplication.getInstance().setCurrentSiteEnabled(obj.optString("isEnabled"));
            }
        }


        if (cloudEC) {
            // Cloud mode first requires isEnabled to be yes; a disabled site shows the disabled
            // notice whatever the distance.
            if (obj.optString("isEnabled").equals("yes")) {
                TVdeviceaccesslocation.setVisibility(View.GONE);
                TVdeviceaccess.setVisibility(View.GONE);
                TVnodeviceaccess.setVisibility(View.GONE);
                lvaccess.setVisibility(View.VISIBLE);
                // Out of range hides the device list and shows the distance notice in its place.
                if (mydist > sitedis) {
                    lvaccess.setVisibility(View.GONE);
                    TVdeviceaccesslocation.setVisibility(View.VISIBLE);
                    TVdeviceaccesslocation.setText("You are outside the allowed distance from the site to operate access devices.");
                    TVdeviceaccess.setVisibility(View.GONE);
                    TVnodeviceaccess.setVisibility(View.GONE);
                } else {
                    TVdeviceaccesslocation.setVisibility(View.GONE);
                    TVdeviceaccess.setVisibility(View.GONE);
                    TVnodeviceaccess.setVisibility(View.GONE);
                    lvaccess.setVisibility(View.VISIBLE);
                    // In range, the list is first restored to full opacity and only then dimmed
                    // again for an unpaid account, so a dimmed state left by the gate block is
                    // undone when payment is fine.
                    lvaccess.setAlpha((float) 1);
                    TVcustomeraccountsuspended.setVisibility(View.GONE);
                    if (obj.optString("user_payment").equals("yes")) {
                        lvaccess.setAlpha((float) 0.2);
                        TVcustomeraccountsuspended.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                lvaccess.setVisibility(View.GONE);
                TVdeviceaccesslocation.setVisibility(View.VISIBLE);
                TVdeviceaccesslocation.setText("EasyCode access to this site is disabled.  Please speak with your manager.");
                TVdeviceaccess.setVisibility(View.GONE);
                TVnodeviceaccess.setVisibility(View.GONE);
            }
        } else {
            // Without cloud mode only the distance and payment rules apply.
            if (mydist > sitedis) {
                lvaccess.setVisibility(View.GONE);
                TVdeviceaccesslocation.setVisibility(View.VISIBLE);
                TVdeviceaccesslocation.setText("You are outside the allowed distance from the site to operate access devices.");
                TVdeviceaccess.setVisibility(View.GONE);
                TVnodeviceaccess.setVisibility(View.GONE);
            } else {
                TVdeviceaccesslocation.setVisibility(View.GONE);
                TVdeviceaccess.setVisibility(View.GONE);
                TVnodeviceaccess.setVisibility(View.GONE);
                lvaccess.setVisibility(View.VISIBLE);
                lvaccess.setAlpha((float) 1);
                TVcustomeraccountsuspended.setVisibility(View.GONE);
                if (obj.optString("user_payment").equals("yes")) {
                    lvaccess.setAlpha((float) 0.2);
                    TVcustomeraccountsuspended.setVisibility(View.VISIBLE);
                }
            }
        }


        // Logo and row taps open screen 2 of the host activity with site_code in cloud mode or
        // site_id otherwise; the mode is read from the session at tap time, not from the cloudEC
        // field.
        IVLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is fetched by position at tap time, so after updateList the site now at
                // that index is used.
                JSONObject e = dataList.get(position);
                Bundle bundle = new Bundle();

                if (msession.getCloudEC()) {
                    bundle.putString("site_id", e.optString("site_code"));
                } else {
                    bundle.putString("site_id", e.optString("site_id"));
                }
                ((Bottommainactivity) context).displayScreen(2, bundle);

            }
        });

        // Same navigation as the logo, for taps anywhere on the row.
        rlparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject e = dataList.get(position);
                Bundle bundle = new Bundle();

                if (msession.getCloudEC()) {
                    bundle.putString("site_id", e.optString("site_code"));
                } else {
                    bundle.putString("site_id", e.optString("site_id"));
                }
                ((Bottommainactivity) context).displayScreen(2, bundle);

            }
        });

        llcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_DIAL only pre-fills the dialer with office_phone and needs no call
                    // permission; a failure to start it is logged.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + obj.optString("office_phone")));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("error :", "" + e.getMessage());
                }
            }
        });

        lldirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationManager lm = (LocationManager)
                        context.getSystemService(Context.LOCATION_SERVICE);
                if (lm != null) {
                    // With the GPS provider turned off, the host activity's settings prompt is
                    // shown instead of navigation.
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        ((Bottommainactivity) context).showSettingsAlert();
                    } else {
                        JSONObject obj = dataList.get(position);
                        String uri;
                        // Driving coordinates are the destination only when both are non-empty;
                        // otherwise the site's own coordinates are used, and the start is the
                        // tracker's current reading.
                        if (!obj.optString("driving_latitude").isEmpty() && !obj.optString("driving_longitude").isEmpty()) {
                            uri = "http://" + HostSettings.host("maps.google.com") + "/maps?saddr=" + gps.getLatitude() + "," + gps.getLongitude() + "&daddr=" + obj.optString("driving_latitude") + "," + obj.optString("driving_longitude");
                        } else {
                            uri = "http://" + HostSettings.host("maps.google.com") + "/maps?saddr=" + gps.getLatitude() + "," + gps.getLongitude() + "&daddr=" + obj.optString("latitude") + "," + obj.optString("longitude");
                        }
                        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        context.startActivity(navigation);
                    }
                }
            }
        });

        llkeypadcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the row position, not the site object, and looks the site up
                // again when the password is confirmed.
                opendialogkeypadpassword(position);
            }
        });

        // Spaces are percent-encoded so the URL can load; an empty logo falls back to the app
        // icon, and a failed load shows the same icon through error().
        String strLogo = obj.optString("site_logo").replaceAll(" ", "%20");
        if (strLogo != "" && strLogo != null && !strLogo.isEmpty()) {
            Picasso.with(context).load(strLogo).error(R.mipmap.appiconnew).into(IVLogo);
        } else {
            Picasso.with(context).load(R.mipmap.appiconnew).into(IVLogo);
        }

        // Placed last so that a row without storage_accesses always ends showing the no-device
        // notice, whatever the gate and distance blocks set before.
        if (!obj.has("storage_accesses")) {
            TVnodeviceaccess.setVisibility(View.VISIBLE);
            lvaccess.setVisibility(View.GONE);
            TVdeviceaccess.setVisibility(View.GONE);
            TVdeviceaccesslocation.setVisibility(View.GONE);
            Tvstatustimings.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Switches each row now on screen to the location notice and hides its device list; rows off
     * screen are untouched and get their state from getView when next built. The notice keeps
     * whatever text was last set on it.
     */
    public void hideKeypadIcons(ListViewStickyHeader mylistview) {
        Log.d("AccessListAdapter", "hideKeypadIcons");
        int firstposition = mylistview.getFirstVisiblePosition();
        int listsize = mylistview.getChildCount();
        // Children are indexed from 0 at the first visible row, so position i maps to child i -
        // firstposition; with rows 5 to 8 visible, position 6 is child 1.
        for (int i = firstposition; i < (firstposition + listsize); i++) {
            View childview = mylistview.getChildAt(i - firstposition);
            lvaccess = (ListView) childview.findViewById(R.id.lvaccess);
            TVdeviceaccesslocation = (TextView) childview.findViewById(R.id.TVdeviceaccesslocation);
            TVdeviceaccess = (TextView) childview.findViewById(R.id.TVdeviceaccess);
            TVnodeviceaccess = (TextView) childview.findViewById(R.id.TVnodeviceaccess);

            lvaccess.setVisibility(View.GONE);
            TVdeviceaccesslocation.setVisibility(View.VISIBLE);
            TVdeviceaccess.setVisibility(View.GONE);
            TVnodeviceaccess.setVisibility(View.GONE);
        }
    }

    /**
     * Re-runs the enable, distance and payment rules for the visible rows with one GPS reading,
     * without rebuilding them. It depends on gps and cloudEC from an earlier getView. Any
     * exception, such as a row without numeric coordinates, stops the loop and is only logged, so
     * the remaining rows keep their old state.
     */
    public void refreshLocationCheck(ListViewStickyHeader mylistview) {
        try {
            // Called before the coordinates are read, so all visible rows are checked against the
            // same reading.
            gps.getLocation();
            double current_lattitude = gps.getLatitude();
            double current_longitude = gps.getLongitude();

            int firstposition = mylistview.getFirstVisiblePosition();
            int listsize = mylistview.getChildCount();


            // Reset the current site before checking the visible rows
            MyApplication.getInstance().setCurrentSiteID("");
            // With both values cleared first, if no visible row turns out to be in range, the site
            // id stays empty and, in cloud mode, the enabled flag stays no.
            if (cloudEC) {
                MyApplication.getInstance().setCurrentSiteEnabled("no");
            }

            for (int i = firstposition; i < firstposition + listsize; i++) {
                View childview = mylistview.getChildAt(i - firstposition);
                lvaccess = (ListView) childview.findViewById(R.id.lvaccess);
                TVdeviceaccesslocation = (TextView) childview.findViewById(R.id.TVdeviceaccesslocation);
                TVdeviceaccess = (TextView) childview.findViewById(R.id.TVdeviceaccess);
                TVnodeviceaccess = (TextView) childview.findViewById(R.id.TVnodeviceaccess);
                TVcustomeraccountsuspended = (TextView) childview.findViewById(R.id.TVcustomeraccountsuspended);

                // The adapter position i selects the data that matches the child view found above.
                final JSONObject obj = dataList.get(i);

                // Compare the distance to the site with the site's allowed distance
                double current_site_lattitude = Double.parseDouble(obj.optString("latitude"));
                double current_site_longitude = Double.parseDouble(obj.optString("longitude"));

                Log.d("current location", current_lattitude + "==" + current_longitude);
                Log.d("site location", current_site_lattitude + "==" + current_site_longitude);

                double dist = distance(current_site_lattitude, current_site_longitude, current_lattitude, current_longitude);
                dist = round(dist, 2);

                // Same metre conversion as getView: 1.234 km rounds to 1.23 and gives 1230 m.
                int mydist = (int) (dist * 1000);

                int sitedis;

                try {
                    sitedis = (int) Double.parseDouble(obj.optString("meters_distance"));
                    Log.d("sitedis====", "" + sitedis);
                    Log.d("mydist====", "" + mydist);
                } catch (Exception e) {
                    // Same 1000-metre default as getView when meters_distance is missing or not
                    // numeric.
                    sitedis = 1000;
                    Log.d("Default sitedis====", "" + sitedis);
                    Log.d("mydist====", "" + mydist);
                }


                // Only rows still in range set the current site, and the last such visible row
                // wins.
                if (mydist <= sitedis) {
                    MyApplication.getInstance().setCurrentSiteID(obj.optString("site_id"));
                    if (cloudEC) {
                        MyApplication.getInstance().setCurrentSiteEnabled(obj.optString("isEnabled"));
                    }
                }

                if (cloudEC) {
                    if (obj.optString("isEnabled").equals("yes")) {
                        TVdeviceaccesslocation.setVisibility(View.GONE);
                        TVdeviceaccess.setVisibility(View.GONE);
                        TVnodeviceaccess.setVisibility(View.GONE);
                        lvaccess.setVisibility(View.VISIBLE);
                        if (mydist > sitedis) {
                            lvaccess.setVisibility(View.GONE);
                            TVdeviceaccesslocation.setVisibility(View.VISIBLE);
                            TVdeviceaccesslocation.setText("You are outside the allowed distance from the site to operate access devices.");
                            TVdeviceaccess.setVisibility(View.GONE);
                            TVnodeviceaccess.setVisibility(View.GONE);
                        } else {
                            TVdeviceaccesslocation.setVisibility(View.GONE);
                            TVdeviceaccess.setVisibility(View.GONE);
                            TVnodeviceaccess.setVisibility(View.GONE);
                            lvaccess.setVisibility(View.VISIBLE);
                            lvaccess.setAlpha((float) 1);
                            TVcustomeraccountsuspended.setVisibility(View.GONE);
                            if (obj.optString("user_payment").equals("yes")) {
                                lvaccess.setAlpha((float) 0.2);
                                TVcustomeraccountsuspended.setVisibility(View.VISIBLE);
                            }

                        }
                    } else {
                        lvaccess.setVisibility(View.GONE);
                        TVdeviceaccesslocation.setVisibility(View.VISIBLE);
                        TVdeviceaccesslocation.setText("EasyCode access to this site is disabled.  Please speak with your manager.");
                        TVdeviceaccess.setVisibility(View.GONE);
                        TVnodeviceaccess.setVisibility(View.GONE);

                    }
                } else {
                    // Unlike getView, the non-cloud out-of-range case sets no notice text here, so
                    // whatever text the row already had stays shown.
                    if (mydist > sitedis) {
                        lvaccess.setVisibility(View.GONE);
                        TVdeviceaccesslocation.setVisibility(View.VISIBLE);
                        TVdeviceaccess.setVisibility(View.GONE);
                        TVnodeviceaccess.setVisibility(View.GONE);
                    } else {
                        TVdeviceaccesslocation.setVisibility(View.GONE);
                        TVdeviceaccess.setVisibility(View.GONE);
                        TVnodeviceaccess.setVisibility(View.GONE);
                        lvaccess.setVisibility(View.VISIBLE);
                        lvaccess.setAlpha((float) 1);
                        TVcustomeraccountsuspended.setVisibility(View.GONE);
                        if (obj.optString("user_payment").equals("yes")) {
                            lvaccess.setAlpha((float) 0.2);
                            TVcustomeraccountsuspended.setVisibility(View.VISIBLE);
                        }

                    }
                }

            }
        } catch (Exception e) {
            Log.e("Error  : ", "" + e.getMessage());
        }
    }

    /**
     * Copies into the existing dataList instead of replacing it, so references other code holds
     * stay valid; templist must be a different list, because clear runs first and would empty it
     * too.
     */
    public void updateList(ArrayList<JSONObject> templist) {
        dataList.clear();
        dataList.addAll(templist);
        notifyDataSetChanged();
    }

    /**
     * Gives a nested ListView the height of all its items. Each item is built through the adapter,
     * measured with unbounded height and added up, plus one divider per item: three items of 50 px
     * with a 2 px divider give 150 + 6 = 156 px. An empty adapter gives height 0.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View listItem = null;
        // The list's current width is passed with UNSPECIFIED mode, so items are not held to a
        // fixed width while being measured.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous item back as the convert view lets the adapter reuse one view
            // for all the measurements.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider is counted for every item, including the last.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private double deg2rad(double degree) {
        // For example, 180 degrees gives pi radians.
        return (degree * Math.PI / 180.0);
    }

    private double rad2deg(double radian) {
        return (radian * 180 / Math.PI);
    }

    /**
     * Great-circle distance in kilometres by the spherical law of cosines: the central angle in
     * degrees times 60 gives nautical miles, times 1.1515 gives statute miles, and times 1.609344
     * gives kilometres. Two points one degree of latitude apart on one meridian give 60 × 1.1515 ×
     * 1.609344 ≈ 111.19 km.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // acos turns the cosine sum back into the central angle between the two points, in
        // radians.
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;
        return (dist);
    }

    /**
     * Rounds half up to the given number of decimals by scaling to a whole number: round(0.4567,
     * 2) scales to 45.67, rounds to 46 and returns 0.46. Negative places throw
     * IllegalArgumentException.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Opens a password dialog for the row at pos that back presses cannot cancel. The typed
     * password is checked against the one stored in the session before any request is sent; a
     * match starts the cloud token chain or the non-cloud POST, depending on the session's cloud
     * mode.
     */
    private void opendialogkeypadpassword(final int pos) {

        final Dialog dialog = new Dialog(context, R.style.DialogFragmentTheme);
        dialog.setContentView(R.layout.custom_dialog_touch_id);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show, and adjust-resize
            // keeps the buttons above the keyboard.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setGravity(Gravity.CENTER);
        }

        final EditText Etpassword = (EditText) dialog.findViewById(R.id.Etpassword);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        ImageView IVtouchID = (ImageView) dialog.findViewById(R.id.IVtouchID);
        TextView TVmessage = (TextView) dialog.findViewById(R.id.TVmessage);
        // The fingerprint icon stays hidden unless the fingerprint path below is started.
        IVtouchID.setVisibility(View.GONE);
        TVmessage.setText(R.string.strEnterPassword);
        // A recognised fingerprint stands for the password: FingerprintHandler asks keypad_code.php
        // (the legacy sites' call) with the stored password and shows the code.
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // Fingerprint is offered only for non-cloud sessions on devices with the fingerprint
        // service, sensor hardware and at least one enrolled finger.
        if (!msession.getCloudEC() && fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints()) {
            IVtouchID.setVisibility(View.VISIBLE);
            new FingerprintHandler(msession.getpassword(), dataList.get(pos).optString("site_id"), context, dialog)
                    .doAuth(fingerprintManager, cryptoObject);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything here, including closing the dialog, runs only when the input method
                // service is available.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(Etpassword.getWindowToken(), 0);
                    // The dialog closes before validation, so an empty entry simply dismisses it
                    // without a message, and a wrong password means opening the dialog again.
                    dialog.dismiss();
                    if (!Etpassword.getText().toString().equals("")) {
                        String strpassword = Etpassword.getText().toString();
                        // The check against the stored password is local and exact, case included.
                        if (strpassword.equals(msession.getpassword())) {
                            if (msession.getCloudEC()) {
                                JSONObject e = dataList.get(pos);
                                // siteid is kept in a field because the cloud requests build their
                                // URLs from it after the token step.
                                siteid = e.optString("site_code");
                                checkECtoken();
                            } else {
                                JSONObject e = dataList.get(pos);
                                siteid = e.optString("site_id");
                                getkeycodeview(strpassword, siteid);
                            }
                        } else {
                            try {
                                Toast.makeText(context, "Incorrect Password.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(Etpassword.getWindowToken(), 0);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void checkECtoken() {
        // When MyApplication reports the stored token expired, a new one is fetched first;
        // getECToken then calls getMyCloudSite itself, so both branches reach the same site
        // request.
        if (MyApplication.getInstance().checkECTokenExpire()) {
            getECToken();
        } else {
            getMyCloudSite();
        }
    }

    /**
     * First of two chained GETs: the site body is kept in strECSite, and only then are the cards
     * requested, so the card step always has the site data.
     */
    private void getMyCloudSite() {

        try {
            // mBar may be null here, because only getkeycodeview creates it and every dismiss
            // clears it; the empty catch lets the request go ahead without a spinner.
            mBar.show();
        } catch (Exception e) {
        }

        // The path is the session base URL plus /v2/ecsites/ and the site code, so site code 42
        // gives a path ending in /v2/ecsites/42.
        String server_url = msession.getURL() + "/v2/ecsites/" + siteid;
        StringRequest ec_sites = new StringRequest(Request.Method.GET, server_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                strECSite = response;
                getMyCloudCards();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }
                        VolleyError errorstr = null;
                        // Errors are checked in order: a server reply with a body, then no
                        // connection, then a timeout; any other error type ends without a message.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            errorstr = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(context, "Failed to retrieve access code.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(context, "Please check your data connection.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(context, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Header parameters
                Map<String, String> params = new HashMap<String, String>();
                // The bearer token is read when the request is sent, so a token just saved by
                // getECToken is used.
                params.put("Authorization", "Bearer " + msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }
        };
        // With multiplier 1, Volley adds the current timeout on each of the 3 retries, so attempts
        // wait 30, 60, 120 and 240 seconds.
        ec_sites.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        if (context != null) {
            // Goes on the shared Volley queue held by MyApplication; the response arrives later on
            // the main thread.
            MyApplication.getInstance().getRequestQueue().add(ec_sites);
        }
    }

    /**
     * Second cloud step: parses the cards body and the saved site body, takes the first entry of
     * each, and shows the AccessCode with the site Name and Address.
     */
    private void getMyCloudCards() {
        try {
            mBar.show();
        } catch (Exception e) {
        }

        // Same base path as the site request with /eccards appended, so it uses the same siteid
        // set by the OK button.
        String server_url = msession.getURL() + "/v2/ecsites/" + siteid + "/eccards";
        StringRequest ec_cards = new StringRequest(Request.Method.GET, server_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonCard = new JSONArray(response);
                    JSONArray jsonSite = new JSONArray(strECSite);
                    // Only the first card and the first site are used; an empty array or a missing
                    // key throws JSONException and shows the failure toast.
                    JSONObject cardObj = jsonCard.getJSONObject(0);
                    JSONObject siteObj = jsonSite.getJSONObject(0);

                    String accesscode = cardObj.getString("AccessCode");
                    String site_bame = siteObj.getString("Name");
                    String site_address = siteObj.getString("Address");
                    opendialogkeypadcodeview(accesscode, site_bame, site_address);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Failed to retrieve access code.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                } catch (Exception e) {
                } finally {
                    mBar = null;
                }
                VolleyError errorstr = null;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    errorstr = new VolleyError(new String(error.networkResponse.data));
                    try {
                        Toast.makeText(context, "Failed to retrieve access code.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    try {
                        Toast.makeText(context, "Please check your data connection.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof TimeoutError) {
                    try {
                        Toast.makeText(context, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Header parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }
        };
        // Same retry schedule as the site request.
        ec_cards.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        if (context != null) {
            MyApplication.getInstance().getRequestQueue().add(ec_cards);
        }

    }

    /**
     * Final dialog shared by both chains; back presses cannot cancel it, so it closes only through
     * the close area.
     */
    private void opendialogkeypadcodeview(String accesscode, String site_bame, String site_address) {

        final Dialog dialog = new Dialog(context, R.style.DialogFragmentTheme);
        dialog.setContentView(R.layout.custom_keypadcode_view);
        dialog.setCancelable(false);

        TextView txt_title      = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_belowkeypadcode = (TextView) dialog.findViewById(R.id.txt_belowkeypadcode);
        TextView txt_sitename    = (TextView) dialog.findViewById(R.id.txt_sitename);
        TextView txt_siteaddress = (TextView) dialog.findViewById(R.id.txt_siteaddress);
        TextView txt_Keypadcode  = (TextView) dialog.findViewById(R.id.TVKeypadcode);
        TextView txt_close       = (TextView) dialog.findViewById(R.id.txt_close);

        txt_title.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Heavy.ttf"));
        txt_belowkeypadcode.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Regular.ttf"));
        txt_sitename.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Regular.ttf"));
        txt_siteaddress.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Regular.ttf"));
        txt_close.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Regular.ttf"));
        txt_Keypadcode.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Black.ttf"));


        txt_sitename.setText(site_bame);
        txt_Keypadcode.setText(accesscode);
        txt_siteaddress.setText(site_address);

        LinearLayout llclose = (LinearLayout) dialog.findViewById(R.id.llclose);
        llclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Requests the keypad code for a non-cloud site
    private void getkeycodeview(final String strpassword, final String strsite_id){
        // Unlike the cloud steps, this path creates its own spinner and dismisses it in both
        // callbacks.
        mBar = new ProgressDialog(context, R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        final String server_url;
        if(msession.getURL().contains("https")) {
            server_url = msession.getURL() + "/easycode/";
        }
        else {
            server_url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }

        StringRequest eventReq = new StringRequest(Request.Method.POST, server_url + "keypad_code.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so the spinner is gone even when the body turns
                    // out not to be valid JSON.
                    mBar.dismiss();
                } catch (Exception e) {

                } finally {
                    mBar = null;
                }

                try {
                    JSONObject obj = new JSONObject(response);
                    Log.d("obj", "" + obj);

                    // A flag of 0 means the request was refused, and the server's message is
                    // shown; any other value expects a user_data object with the code, name and
                    // address. A missing flag throws JSONException, which is only logged.
                    int flag = obj.getInt("flag");
                    if (flag == 0) {
                        Toast.makeText(context, "" + obj.optString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject detailobject = obj.getJSONObject("user_data");

                        String accesscode      = detailobject.optString("access_code");
                        String site_bame       = detailobject.optString("site_name");
                        String site_address    = detailobject.optString("street_address");

                        opendialogkeypadcodeview(accesscode, site_bame, site_address);

                    }
                } catch (JSONException e) {
                    Log.e("error :", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                try {
                    mBar.dismiss();
                } catch (Exception e) {

                } finally {
                    mBar = null;
                }
                // Any Volley failure on this path ends in the same short toast, whatever its
                // cause.
                Toast.makeText(context, "error", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form fields in the POST body; only the key names are logged.
                params.put("user_id", msession.getuserid());
                params.put("password", strpassword);
                params.put("site_id", strsite_id);
                Log.d("paramkeypadview", "" + params.keySet());
                return params;
            }
        };

        // 50-second timeout and no retries: retry rethrows the error at once, so the first failure
        // goes straight to the error listener.
        eventReq.setRetryPolicy(new RetryPolicy() {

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
        });
        if(context != null) {
            MyApplication.getInstance().getRequestQueue().add(eventReq);
        }
    }

    /**
     * Posts to /v2/authtoken with a Basic header from MyApplication and the user's encoded
     * credentials in the body. It stores the returned token and its lifetime in the session, then
     * continues to getMyCloudSite.
     */
    private void getECToken() {
        final String server_url = msession.getURL() + "/v2/authtoken";
        StringRequest eccredential = new StringRequest(Request.Method.POST, server_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj = null;
                try {
                    mBar.dismiss();
                } catch (Exception e) {

                } finally {
                    mBar = null;
                }
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Failed to retrieve access code.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                    // On unparseable JSON the chain stops here; no site request is made.
                    return;
                }
                // A response without access_token stores an empty token and still continues to the
                // site request.
                String strtoken = obj.optString("access_token");
                msession.setECToken(strtoken);
                msession.setECTokenTimeOut(obj.optLong("expires_in"));
                Date currentTime = new Date();
                // The value saved is the moment the token was received, in milliseconds since
                // 1970, stored next to the expires_in lifetime.
                long expiretime = currentTime.getTime();
                msession.setECTokenDateTime(expiretime);
                Log.d(this.getClass().getName(), "Token Returned");

                getMyCloudSite();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                } catch (Exception e) {

                } finally {
                    mBar = null;
                }
                VolleyError errorstr = null;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    errorstr = new VolleyError(new String(error.networkResponse.data));
                    try {
                        Toast.makeText(context, "Failed to retrieve access code.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    try {
                        Toast.makeText(context, "Please check your data connection.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (error instanceof TimeoutError) {
                    try {
                        Toast.makeText(context, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                // ecuser_credentials carries the Base64 string built by getUserCredentials from
                // the session's email and password.
                params.put("ecuser_credentials", getUserCredentials(msession.getemail(), msession.getpassword()));
                Log.d("getECToken", "" + params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Header parameters
                Map<String, String> params = new HashMap<String, String>();
                // The Basic value comes from MyApplication, not from the user's own login.
                params.put("Authorization", "Basic " + getApiAccessString());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }
        };
        // Same retry schedule as the cloud GET requests.
        eccredential.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        if(context != null) {
            MyApplication.getInstance().getRequestQueue().add(eccredential);
        }
    }

    private String getApiAccessString() {
        return MyApplication.getInstance().getApiAccessString();
    }

    /**
     * Joins the literal ecslc, the username and the password with colons, so u and p give
     * ecslc:u:p, then Base64-encodes the UTF-8 bytes. Base64.DEFAULT wraps long output every 76
     * characters and ends with a newline, which becomes part of the posted value.
     */
    private String getUserCredentials(String strusername, String strpassword) {
        String userpassstr = "ecslc" + ":" + strusername + ":" + strpassword;
        Charset UTF8_CHARSET = Charset.forName("UTF-8");
        return Base64.encodeToString(userpassstr.getBytes(UTF8_CHARSET), Base64.DEFAULT);
    }
}
