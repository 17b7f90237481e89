/*
 * Shows the signed-in user's storage units grouped under site headers, loading them from one of
 * two backends chosen by a session flag. In cloud mode the fragment makes a chain of Volley calls:
 * an optional token fetch, then sites, units and user records, with each success handler starting
 * the next. compileECData then joins the three raw JSON strings into per-site objects for the
 * adapter. Otherwise a single form POST returns the unit objects ready-made. A shared
 * ProgressDialog is shown at the start of a load and dismissed and nulled by the callbacks, and a
 * background thread started with each view periodically asks the host activity to log out when the
 * session's auto-logout flag is set.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.selteno.adapter.MyUnitListAdapter;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.selteno.view.ListViewStickyUnitHeader;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragBottomUnit extends Fragment implements View.OnClickListener {
    /**
     * Site objects handed to the adapter; rebuilt from scratch on each load, so a reload replaces
     * the list rather than appending to it.
     */
    private ArrayList<JSONObject> mListLocation;
    private MyUnitListAdapter mAdapter;
    private ListViewStickyUnitHeader lvunits;
    private TextView TVmessage;
    private AppSession msession;
    /**
     * Shared spinner; callbacks dismiss it and set it to null, so any code that shows it again
     * must recreate it first, as getmyCloudsiteData does.
     */
    private ProgressDialog mBar;
    private Context mContext;
    private String versionname = "";
    /**
     * Shared between the watcher thread and the UI thread: set on the UI thread once logout is
     * triggered and read by the watcher loop as its exit condition, so logout is requested at most
     * once per fragment.
     */
    private Boolean loggedout = false;
    /**
     * Raw response bodies from the three cloud endpoints, kept unparsed until the last one arrives
     * and compileECData parses them together.
     */
    private String strECSites;
    private String strECUnits;
    private String strECSLUser;
    /**
     * Watcher thread; replaced each time onCreateView runs and interrupted in onDestroyView and
     * onDestroy.
     */
    private Thread t;

    /**
     * Takes no arguments, so nothing is put into a Bundle.
     */
    public static FragBottomUnit newInstance() {
        FragBottomUnit fragment = new FragBottomUnit();


        return fragment;
    }


    public FragBottomUnit() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the host activity with the application singleton each time the fragment
        // starts.
        MyApplication.getInstance().setCurrentActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bottom_unit, container, false);
        msession = AppSession.getInstance(getActivity());
        // Created before any request is sent because getmyunitslist shows it without checking for
        // null.
        mBar = new ProgressDialog(getActivity(),R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The watcher sleeps for the session interval in milliseconds, then exits if the fragment
        // has detached. Otherwise, when auto-logout is enabled, it posts the logout to the UI
        // thread. The interval string must parse as an int; for example "1140000" gives a sleep of
        // 1,140,000 ms between checks.
        t = new Thread() {

            public void run() {
                try {
                    // Periodically checks whether the session should be logged out
                    while (!loggedout) {
                        sleep(Integer.parseInt(msession.gettime()));
                        Activity activity = getActivity();
                        if(activity==null)
                            break;
                        if(msession.getAutoLogout())
                        {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Rechecked on the UI thread because several posted runnables
                                    // may queue up, or the fragment may detach before this runs;
                                    // the flag keeps postlogout from being called twice.
                                    if (loggedout || getActivity() == null) {
                                        return;
                                    }
                                    try {
                                        // Interrupting ends the watcher at its next sleep through
                                        // InterruptedException, even before it rereads the flag.
                                        t.interrupt();
                                        Log.d("FBottomUnit", "t interrupted");
                                    } catch (Exception e) {
                                    }
                                    loggedout = true;
                                    Log.e("FBottomUnit", "calling MainActivity postlogout");
                                    ((Bottommainactivity) getActivity()).postlogout();
                                }
                            });
                        }

                    }

                } catch (InterruptedException e) {
                    // Restores the interrupt status that sleep cleared; run then returns and the
                    // thread ends.
                    Thread.currentThread().interrupt();
                }



            }
        };

        // Started before the data load, so the logout timer runs whether or not any request
        // succeeds.
        t.start();

        try {
            // The version name is sent as the "version" field by getmyunitslist; if the lookup
            // fails it stays the empty string.
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionname = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must run before setAdapter below because it assigns lvunits, and after msession is set
        // because the message text reads the user name from it.
        int_find_view_by_ID(view);
        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.strUnits);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.VISIBLE);

        // The adapter starts empty; both load paths later pass a complete list to updateList.
        mAdapter = new MyUnitListAdapter(getActivity(),new ArrayList<JSONObject>());
        lvunits.setAdapter(mAdapter);

        // With no connectivity only a toast is shown and the list stays empty; nothing retries
        // later.
        if (Internet.getInstance().internetConnectivity(getActivity())) {

            // Cloud mode loads through the token-protected v2 endpoints; otherwise the single form
            // POST is used.
            if(msession.getCloudEC()) {
                checkECtoken();
            }else {
                getmyunitslist();
            }

        }else {

            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        }
        return view;
    }

    private void checkECtoken() {

        // A new token is fetched first only when the stored one has expired; getECToken's success
        // handler then calls getmyCloudsiteData, so both branches reach the same chain.
        if(MyApplication.getInstance().checkECTokenExpire()){
            getECToken();
        }else{
            getmyCloudsiteData();

        }

    }

    private void int_find_view_by_ID(View view) {
        // The font is read from the app's assets each time the view is created.
        Typeface mtypeface = Typeface.createFromAsset(getActivity().getAssets(),"Lato-Regular.ttf");
        lvunits = (ListViewStickyUnitHeader)view.findViewById(R.id.lvunits);
        TVmessage = (TextView)view.findViewById(R.id.TVmessage);
        TVmessage.setTypeface(mtypeface);
        // This message is shown in place of the list when the non-cloud unit list comes back
        // empty.
        TVmessage.setText(msession.getname()+" , we are sorry you are not currently renting any Storage. Please " +
                "rent storage and ask to register the EasyCode App.");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so toasts in network callbacks have a context without calling getActivity(), which
        // may be null by the time a response arrives.
        mContext = context;
    }


    /**
     * The fragment implements the click interface, but this handler does nothing.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * First step of the cloud chain: fetches the raw site array, then hands off to
     * getmyCloudUnitlist on success. The spinner stays up across the next two requests and is
     * dismissed only when a step fails or the user list arrives.
     */
    private void getmyCloudsiteData() {
        try {
            // Recreated when an earlier callback, such as getECToken's success handler, has
            // already dismissed and nulled it.
            if (mBar == null) {
                mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
                mBar.setCancelable(false);
                mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            mBar.show();
        } catch (Exception e) {
        }


        String path = msession.getURL();
        // The stored URL is used as is, with no scheme rewriting, unlike getmyunitslist.
        String url = path + "/v2/ecsites/";

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Stored without parsing; a malformed body only fails later in
                        // compileECData.
                        strECSites = response;



                        getmyCloudUnitlist();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure ends the chain here, so the later steps never run and the
                        // list keeps its previous contents.
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        // Branches are tested in order: any error carrying a response body shows
                        // the generic failure text first. Error types other than no-connection and
                        // timeout end with only the spinner dismissed.
                        if(error.networkResponse != null && error.networkResponse.data != null) {
                            new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext, "Failed to retrieve access list.  Try logging out and back in again."
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else if(error instanceof NoConnectionError) {
                            try {
                                // getResources throws if the fragment has detached; the catch
                                // absorbs that so the callback does not crash.
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet)
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server."
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The bearer token is read from the session each time Volley asks for headers; it
                // was stored by getECToken or kept from an earlier run.
                params.put("Authorization", "Bearer " + msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }
        };
        // 30 s initial timeout and up to 3 retries, with the timeout multiplied by the default
        // backoff factor after each failed attempt.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Not queued once the fragment has detached.
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(getRequest);
        }
    }

    /**
     * Second step of the chain: stores the unit array and moves on to the user list, leaving the
     * spinner showing.
     */
    private void getmyCloudUnitlist() {


        String path = msession.getURL();
        String url = path + "/v2/ecunits";

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Parsed only in compileECData, like strECSites.
                        strECUnits = response;


                        getmyCloudSLUserList();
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
                        // Same error mapping as the site step, with a message that names the unit
                        // list.
                        if(error.networkResponse != null && error.networkResponse.data != null) {
                            new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext, "Failed to retrieve unit list.  Try logging out and back in again."
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else if(error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet)
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server."
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Authorization", "Bearer " + msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }
        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(getRequest);
        }

    }

    /**
     * Last request of the chain. Its success handler dismisses the spinner before compiling, so
     * the spinner closes even if compileECData then fails to parse.
     */
    private void getmyCloudSLUserList() {


        String path = msession.getURL();
        String url = path + "/v2/ecslusers";

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }

                        // All three strings are set by now, because each request is sent only from
                        // the previous request's success handler.
                        strECSLUser = response;

                        compileECData();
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
                        if(error.networkResponse != null && error.networkResponse.data != null) {
                            new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext, "Failed to retrieve user list.  Try logging out and back in again."
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else if(error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet)
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server."
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Authorization", "Bearer " + msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }
        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(getRequest);
        }
    }

    /**
     * Joins sites, users and units on SiteCode and rebuilds mListLocation using the field names of
     * the non-cloud response. The cost is sites × (users + units) comparisons.
     */
    private void compileECData() {
        mListLocation = new ArrayList<JSONObject>();

        try {

            // A body that is not a JSON array, or any missing key read with getString or
            // getBoolean, throws JSONException. The adapter update is then skipped and the adapter
            // keeps its previous list.
            JSONArray arrSites = new JSONArray(strECSites);

            JSONArray arrUnits = new JSONArray(strECUnits);

            JSONArray arrUser = new JSONArray(strECSLUser);

            for (int i = 0; i < arrSites.length(); i++) {

                JSONObject siteObject = new JSONObject();
                JSONObject jSites = arrSites.getJSONObject(i);
                // Some output keys repeat one source field: site_id and site_code both take
                // SiteCode, and in_range_distance and meters_distance both take
                // GeofenceRadiusInMeters.
                siteObject.put("site_id", jSites.getString("SiteCode"));
                siteObject.put("site_name", jSites.getString("Name"));
                siteObject.put("site_description", jSites.getString("Name"));
                siteObject.put("payment_link", jSites.getString("PaymentURL"));
                // The time fields are filled with empty strings instead of being read from the
                // response.
                siteObject.put("time_offset", "");
                siteObject.put("Country_Code", jSites.getString("PhoneNumberCC"));
                siteObject.put("Site_TimeZone", "");
                siteObject.put("street_address", jSites.getString("Address"));
                siteObject.put("city", jSites.getString("Address"));
                siteObject.put("state", jSites.getString("Address"));
                siteObject.put("zip", jSites.getString("Address"));
                siteObject.put("office_phone", jSites.getString("PhoneNumber"));
                siteObject.put("site_key", jSites.getString("SiteKey"));
                siteObject.put("latitude", jSites.getString("GeofenceCenterLatitude"));
                siteObject.put("longitude", jSites.getString("GeofenceCenterLongitude"));
                siteObject.put("driving_latitude", jSites.getString("DrivingDirectionsLatitude"));
                siteObject.put("driving_longitude", jSites.getString("DrivingDirectionsLongitude"));
                siteObject.put("site_logo", jSites.getString("CompanyLogoURL"));
                siteObject.put("in_range_distance", jSites.getString("GeofenceRadiusInMeters"));
                siteObject.put("site_code", jSites.getString("SiteCode"));
                siteObject.put("meters_distance", jSites.getString("GeofenceRadiusInMeters"));

                // Stays empty when no user record matches the site; the site object then gets no
                // user_payment key and each of its units gets an empty string.
                String bisPayment = "";
                for (int u = 0; u < arrUser.length(); u++) {

                    JSONObject jUsers = arrUser.getJSONObject(u);
                    // When several user records share the site's code, the last one in the array
                    // decides; IsSuspended true maps to "yes" and false to "no".
                    if (jUsers.getString("SiteCode").equals(jSites.getString("SiteCode"))) {

                        if(jUsers.getBoolean("IsSuspended")){
                            siteObject.put("user_payment", "yes");
                            bisPayment = "yes";
                        }else{
                            siteObject.put("user_payment", "no");
                            bisPayment = "no";
                        }
                    }
                }


                JSONArray arrayU = new JSONArray();

                // Each site's user_units are the entries of arrUnits with its SiteCode.
                for (int x = 0; x < arrUnits.length(); x++) {

                    JSONObject unitObject = new JSONObject();

                    JSONObject jUnits = arrUnits.getJSONObject(x);
                    // For example, units [u1 at A, u2 at B, u3 at A] give site A the user_units
                    // [u1, u3], in array order.
                    if (!jUnits.getString("SiteCode").equals(jSites.getString("SiteCode"))) continue;
                    // Fixed values: cloud units always report no electronic lock and a
                    // site_unit_id of "0".
                    unitObject.put("electronic_lock", "no");
                    unitObject.put("site_unit_id", "0");
                    unitObject.put("unit_number", jUnits.getString("UnitName"));

                    // One flag drives both hasOverlocks and hasLocks; each boolean is turned into
                    // a "yes" or "no" string, in the same form as the other entries.
                    if(jUnits.getBoolean("HasDoorboss")){
                        unitObject.put("hasOverlocks", "yes");
                        unitObject.put("hasLocks", "yes");
                    }else{
                        unitObject.put("hasOverlocks", "no");
                        unitObject.put("hasLocks","no");
                    }

                    if(jUnits.getBoolean("HasDoorAlarm")){
                        unitObject.put("hasAlarm", "yes");
                    }else{
                        unitObject.put("hasAlarm", "no");
                    }

                    if(jUnits.getBoolean("DoorAlarmEnabled")){
                        unitObject.put("alarmActive", "yes");
                    }else{
                        unitObject.put("alarmActive", "no");
                    }
                    if(jUnits.getBoolean("DoorbossLocked")){
                        unitObject.put("isLocked", "yes");
                    }else{
                        unitObject.put("isLocked", "no");
                    }
                    if(jUnits.getBoolean("InAlarmState")){
                        unitObject.put("alarm_trig", "yes");
                    }else{
                        unitObject.put("alarm_trig", "no");
                    }

                    // Site-level fields are copied into each unit, so a unit object carries its
                    // site's payment, key and geofence data on its own.
                    unitObject.put("site_id", jSites.getString("SiteCode"));
                    unitObject.put("payment_link", jSites.getString("PaymentURL"));
                    unitObject.put("user_payment", bisPayment);
                    unitObject.put("site_key", jSites.getString("SiteKey"));

                    unitObject.put("latitude", jSites.getString("GeofenceCenterLatitude"));
                    unitObject.put("longitude", jSites.getString("GeofenceCenterLongitude"));
                    unitObject.put("driving_latitude", jSites.getString("DrivingDirectionsLatitude"));
                    unitObject.put("driving_longitude", jSites.getString("DrivingDirectionsLongitude"));
                    unitObject.put("meters_distance", jSites.getString("GeofenceRadiusInMeters"));


                    arrayU.put(unitObject);

                }//unit for closed

                siteObject.put("user_units", arrayU);

                mListLocation.add(siteObject);
            }//sites for closed


            // The adapter receives the rebuilt list only after every site has been parsed.
            mAdapter.updateList(mListLocation);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }//compile closed

    /**
     * Non-cloud load: one form POST whose response holds ready-made unit objects and a config
     * array. Precondition: mBar is non-null, which holds when this is called from onCreateView
     * right after the dialog is created.
     */
    private void getmyunitslist() {
        mBar.show();
        String path;
        if(msession.getURL().contains("https")){
            path = msession.getURL()+"/easycode/";
        }else{
            path = "https://"+msession.getURL().replaceFirst("^http://", "")+"/easycode/";
        }
        String url = path + "get_all_unit_data.php";



        StringRequest getRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        // Reset before parsing, so a failed parse shows the empty-state message
                        // rather than stale rows.
                        mListLocation = new ArrayList<>();

                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray uarray = json.getJSONArray("unitactivity");
                            Log.e("unitresponse", "" + uarray);
                            // Entries are added as received, without the reshaping done in
                            // compileECData. If parsing fails partway, the entries already added
                            // are still shown.
                            for (int u = 0; u < uarray.length(); u++) {
                                JSONObject unitobj = uarray.getJSONObject(u);
                                mListLocation.add(unitobj);
                            }

                            JSONArray arrConfig = json.getJSONArray("config_array");
                            // Each config entry is read but not used, and the session interval is
                            // set to "1140000", which the watcher reads as its next sleep in
                            // milliseconds. An empty config array leaves the interval unchanged.
                            for (int k = 0; k < arrConfig.length(); k++) {
                                arrConfig.getJSONObject(k);

                                msession.settime("1140000");

                            }//config for closed
                            Log.e("gettimeunit", "====" + msession.gettime());

                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                if (e.getMessage() != null) {
                                    Log.d("Error: ", e.getMessage());
                                }
                            }
                        }
                        // Visibility is decided after parsing: an empty list shows the message and
                        // hides the list.
                        TVmessage.setVisibility(View.GONE);
                        lvunits.setVisibility(View.VISIBLE);
                        if(mListLocation.size() == 0) {
                            TVmessage.setVisibility(View.VISIBLE);
                            lvunits.setVisibility(View.GONE);
                        }
                        mAdapter.updateList(mListLocation);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // In this path a failure only logs and dismisses the spinner; no toast is
                        // shown.
                        error.printStackTrace();
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form fields; the user id and session key come from the session.
                params.put("user_id",msession.getuserid());
                params.put("version",versionname);
                params.put("code_type","android");
                params.put("session_key",msession.getsessionid());
                Log.e("paramunits","user_id=" + params.get("user_id") + ", version=" + params.get("version"));
                return params;

            }

        };
        // retry rethrows the error, so Volley gives up after the first failure and calls the error
        // listener; each attempt may take up to 50 s.
        getRequest.setRetryPolicy(new RetryPolicy() {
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
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(getRequest);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The catch covers mBar already being null after a callback cleared it.
            mBar.dismiss();
        } catch (Exception e) {
        } finally {
            mBar = null;
        }
        if(t!=null){
            // The interrupt wakes the watcher from its sleep so it exits instead of posting a
            // logout later.
            t.interrupt();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.e("onDestroyView","==+onDestroyView()");
        // Also interrupted here because onCreateView starts a new thread each time the view is
        // rebuilt; without this the old watcher would keep running beside the new one.
        if(t!=null){
            t.interrupt();
        }
    }


    /**
     * Requests a cloud access token, stores it in the session with its lifetime and issue time,
     * then starts the site fetch.
     */
    private void getECToken() {
        String path = msession.getURL();
        String url = path + "/v2/authtoken";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        JSONObject jObject = null;
                        try {
                            // The spinner is dismissed here; getmyCloudsiteData recreates and
                            // shows it for the following steps.
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        long expiresIn;
                        try {
                            jObject = new JSONObject(response);
                            // optString returns "" for a missing field, so a response without
                            // expires_in throws NumberFormatException and the method returns
                            // without storing a token or loading sites. A value of "3600" is
                            // stored as 3600.
                            expiresIn = Long.parseLong(jObject.optString("expires_in"));
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }
                        msession.setECToken(jObject.optString("access_token"));
                        msession.setECTokenTimeOut(expiresIn);
                        Date date = new Date();
                        long epoch = date.getTime();
                        // The issue time is saved as epoch milliseconds alongside the lifetime.
                        msession.setECTokenDateTime(epoch);


                        Log.d(getClass().getName(), "Token Returned");
                        getmyCloudsiteData();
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
                        if(error.networkResponse != null && error.networkResponse.data != null) {
                            new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext, "Failed to retrieve access list.  Try logging out and back in again."
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else if(error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet)
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server."
                                        , Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Form body of the token request; the user's own credentials are packed by
                // getUserCredentials.
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                params.put("ecuser_credentials", getUserCredentials(msession.getemail(), msession.getpassword()));

                Log.d("getECToken", "grant_type=" + params.get("grant_type"));
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The Basic header uses the app-wide access string from the application singleton,
                // while the body carries the user's credentials.
                params.put("Authorization", "Basic " + getApiAccessString());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }

        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(postRequest);
        }
    }

    private String getApiAccessString() {
        // Delegates to the application singleton, so the value is not held in this fragment.
        return MyApplication.getInstance().getApiAccessString();
    }

    /**
     * Joins the fixed prefix, the user's email and the password with colons (user "u" and password
     * "p" give "ecslc:u:p"), then Base64-encodes the UTF-8 bytes. Base64.DEFAULT wraps long output
     * and ends it with a newline.
     */
    private String getUserCredentials(String strUser, String strPass) {
        Charset charset = Charset.forName("UTF-8");
        String username = "ecslc";
        String idpt = username + ":" + strUser + ":" + strPass;
        return Base64.encodeToString(idpt.getBytes(charset), Base64.DEFAULT);


    }
}
