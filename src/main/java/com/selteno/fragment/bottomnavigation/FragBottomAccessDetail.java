/*
 * Shows one site's access details as rows in a sticky-header list, loaded from one of two server
 * paths chosen by the session's cloud flag. onCreateView sets up the host activity's title bar and
 * starts a background thread that repeatedly sleeps and asks the activity to log out when auto
 * logout is on. It then starts the load. The cloud path checks the token, then runs site, user,
 * site-user and event GET requests in a chain, each success starting the next, and compileECData
 * merges the four saved bodies into one row. The other path posts to SiteDetails.php and passes
 * the returned site objects to the adapter as they are. onDestroyView and onDestroy interrupt the
 * thread.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.selteno.adapter.MyAccessDetailsListAdapter;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.selteno.view.ListViewStickyHeader;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragBottomAccessDetail extends Fragment implements View.OnClickListener {
    /**
     * App version name read in onCreateView and sent as the "version" form field; stays empty if
     * the package lookup fails.
     */
    private String versionname="";
    /**
     * Site key from the fragment arguments, used in the cloud URLs and as the "site_id" form
     * field; empty when the arguments lack it.
     */
    private String site_id="";
    private Context mContext;
    /**
     * strcurrenttime is the device clock at view creation, sent as current_user_time. The four
     * strEC fields hold raw response bodies, filled one per chained request and read together in
     * compileECData, which needs all four to be set.
     */
    private String strcurrenttime="",strECSites,strECUser,strECSLUser,strECEvents;
    /**
     * Shared spinner: every callback dismisses it inside a try and nulls it in finally, so a later
     * dismiss on the null field throws and the empty catch swallows it.
     */
    private ProgressDialog mBar;
    private AppSession msession;
    private MyAccessDetailsListAdapter mAdapter;
    /**
     * Rebuilt as a new list on each load and then handed to the adapter with updateList.
     */
    private ArrayList<JSONObject> mListLocation;
    private ListViewStickyHeader lvaccessdetails;
    /**
     * Auto-logout poller; replaced on each onCreateView and interrupted when the view or fragment
     * is destroyed.
     */
    private Thread t;
    /**
     * Set on the UI thread once postlogout has been requested, so runnables queued by later passes
     * of the poller do nothing.
     */
    private Boolean loggedout=false;

    /**
     * Creates the fragment with no arguments, so site_id stays empty unless a bundle with
     * "site_id" is set before onCreate runs.
     */
    public static FragBottomAccessDetail newInstance() {
        FragBottomAccessDetail fragment = new FragBottomAccessDetail();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads site_id early; onCreateView reads the same key again before any request is built.
        Bundle b=getArguments();
        if (b != null && b.containsKey("site_id"))
        {
        site_id=b.getString("site_id");
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bottom_access_details, container, false);
        // The session must be fetched before the poller starts and before any request, since both
        // read it.
        msession=AppSession.getInstance(getActivity());
        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.str_Access);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.VISIBLE);
        // Not cancelable, so a back press does not hide it while the SiteDetails request runs;
        // only that path calls show().
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 24-hour clock in English digits, for example 14:05:09; captured once, so the POST sends
        // the time the view was created.
        strcurrenttime= DateFormat.format("HH:mm:ss", Calendar.getInstance(Locale.ENGLISH)).toString();
        Log.e("strcurrenttime",""+strcurrenttime);
        // Periodically checks whether the session should be logged out automatically
        t = new Thread() {

            @Override
            public void run() {
                try {
                    // Each pass re-reads msession.gettime() as milliseconds, so a value written by
                    // settime takes effect from the next sleep.
                    while (!isInterrupted()) {
                        Thread.sleep(Integer.parseInt(msession.gettime()));
                        // A null activity means the fragment is detached; the thread then ends by
                        // returning instead of touching the activity.
                        Activity activity = getActivity();
                        if (activity == null)
                        {
                            return;
                        }
                        // With auto logout off, the loop just sleeps again, so the flag is polled
                        // once per interval.
                        if (msession.getAutoLogout()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Several passes can queue runnables before the first one
                                    // runs; only the first gets past this check.
                                    if (loggedout)
                                    {
                                        return;
                                    }
                                    try {
                                        // Interrupting ends the loop either way: a sleeping thread
                                        // gets InterruptedException, an awake one fails the
                                        // isInterrupted test.
                                        t.interrupt();
                                        Log.d("FBottomAccessD", "t interrupted");
                                    } catch (Exception ex) {}
                                    loggedout=true;
                                    Log.e("FBottomAccessD", "calling MainActivity postlogout");
                                    // Re-checked because the runnable runs later than the null
                                    // check on the worker thread.
                                    if (getActivity() != null)
                                        ((Bottommainactivity) getActivity()).postlogout();

                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag after catching the exception; run then returns
                    // and the thread ends.
                    Thread.currentThread().interrupt();
                }
            }
        };
        // Started before any data request, so logout polling runs no matter how loading goes.
        t.start();
        try {
            // If the package lookup throws NameNotFoundException, versionname keeps its empty
            // default.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        // Must run before setAdapter, since it assigns lvaccessdetails.
        int_find_view_by_ID(rootView);

        // The list starts empty; both load paths later replace its contents with updateList.
        mAdapter = new MyAccessDetailsListAdapter(getActivity(), new ArrayList<JSONObject>());
        lvaccessdetails.setAdapter(mAdapter);

        Bundle b=getArguments();
        if (b != null && b.containsKey("site_id"))
        {
            site_id=b.getString("site_id");
        }
        // With no connection only a toast is shown, no request is sent and the list stays empty,
        // while the poller keeps running.
        if (Internet.getInstance().internetConnectivity(getActivity())) {
            if (msession.getCloudEC()) {
                checkECtoken();
            } else {
                getmyaccesslistdetail();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }
    /**
     * Entry to the cloud chain: an expired token, as judged by MyApplication, is replaced first
     * and getECToken's success continues to the site list; otherwise the stored token is used at
     * once.
     */
    private void checkECtoken()
    {
        if (MyApplication.getInstance().checkECTokenExpire()) {
            getECToken();
        } else {
            getmyCloudSiteList();
        }

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the toasts in the error callbacks, which can run after network delays.
        mContext = context;
    }
    private void int_find_view_by_ID(View view) {
        lvaccessdetails = (ListViewStickyHeader)view.findViewById(R.id.lvaccessdetails);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * First cloud request: saves the site body in strECSites and starts the user request; any
     * error ends the chain after a toast.
     */
    private void getmyCloudSiteList() {
        String url = msession.getURL() + "/v2/ecsites/" + site_id;
        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        strECSites = response;
                        getmyCloudSiteUserList();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        } catch (Exception ex) {
                        } finally {
                            mBar = null;
                        }
                        // Toast choice, checked in this order: an error with a response body gets
                        // the generic failure text, then NoConnectionError the no-internet text,
                        // then TimeoutError the timeout text; any other error shows nothing.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext,"Failed to retrieve site list.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {

                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when it performs the request, so the token is read then,
                // after getECToken may have replaced it.
                headers.put("Authorization", "Bearer " + msession.getECToken());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }
        };
        // Volley's default policy with a 30000 ms start, 3 retries and backoff multiplier 1 adds
        // the current timeout to itself each retry: 30, 60, 120 then 240 seconds.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
        // Queued only while attached; if the fragment has left its activity the chain stops with
        // no callback.
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(myReq);

    }
    /**
     * Second request, for the user record; its URL has no site part, and success starts the
     * site-user request.
     */
    private void getmyCloudSiteUserList() {
        String url = msession.getURL() + "/v2/ecuser/";
        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        strECUser = response;
                        getmyCloudSLUserList();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        } catch (Exception ex) {
                        } finally {
                            mBar = null;
                        }
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext,"Failed to retrieve user data.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {

                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + msession.getECToken());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(myReq);

    }
    /**
     * Third request, for the site's user list; success dismisses the spinner before starting the
     * event request.
     */
    private void getmyCloudSLUserList() {
        String url = msession.getURL() + "/v2/ecsites/" + site_id + "/ecslusers";
        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mBar.dismiss();
                        } catch (Exception ex) {
                        } finally {
                            mBar = null;
                        }
                        strECSLUser = response;
                        getmyCloudSiteEvents();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        } catch (Exception ex) {
                        } finally {
                            mBar = null;
                        }
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext,"Failed to retrieve user list.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {

                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + msession.getECToken());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(myReq);

    }
    /**
     * Fourth request, for the site's events; success runs compileECData with all four bodies
     * saved.
     */
    private void getmyCloudSiteEvents() {
        String url = msession.getURL() + "/v2/ecsites/" + site_id + "/ecevents";
        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                            strECEvents = response;
                            compileECData();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        } catch (Exception ex) {
                        } finally {
                            mBar = null;
                        }
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext,"Failed to retrieve site list.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {

                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + msession.getECToken());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(myReq);

    }

    /**
     * Merges the four cloud bodies into one row object shaped like a SiteDetails row. Only element
     * 0 of the site, user and site-user arrays is read, so an empty array throws JSONException. A
     * JSON or date parse error logs and returns before updateList, leaving the adapter's earlier
     * rows in place.
     */
    private void compileECData()
    {
        // Replaced before parsing, so a failed parse leaves this field empty while the adapter
        // still shows its old list.
        mListLocation = new ArrayList<>();
        try {

        JSONArray sitesArray = new JSONArray(strECSites);;
        JSONArray eventsArray = new JSONArray (strECEvents);;
        JSONArray userArray = new JSONArray (strECUser);;
        JSONArray slUserArray = new JSONArray(strECSLUser);;
        JSONObject Item;

            JSONObject sitesObj = new JSONObject();
            ;
            // Maps the first site's fields to row keys; city, state, zip and street_address all
            // get the same Address string, and Site_TimeZone is always empty.
            Item = sitesArray.getJSONObject(0);
            sitesObj.put("site_id", Item.getString("SiteCode"));
            sitesObj.put("site_name", Item.getString("Name"));
            sitesObj.put("site_description", Item.getString("Name"));
            sitesObj.put("Site_TimeZone", "");
            sitesObj.put("Country_Code", Item.getString("PhoneNumberCC"));
            sitesObj.put("site_logo", Item.getString("CompanyLogoURL"));
            sitesObj.put("street_address", Item.getString("Address"));
            sitesObj.put("city",Item.getString("Address"));
            sitesObj.put("state", Item.getString("Address"));
            sitesObj.put("zip", Item.getString("Address"));
            sitesObj.put("office_phone", Item.getString("PhoneNumber"));
            sitesObj.put("latitude", Item.getString("GeofenceCenterLatitude"));
            sitesObj.put("longitude", Item.getString("GeofenceCenterLongitude"));
            sitesObj.put("driving_latitude", Item.getString("DrivingDirectionsLatitude"));
            sitesObj.put("driving_longitude", Item.getString("DrivingDirectionsLongitude"));
            sitesObj.put("web_address", Item.getString("WebsiteURL"));
            // Kept because Item is reused for the user object next, and BusinessHours is read from
            // the site afterwards.
            JSONObject siteItem = Item;

         Item = userArray.getJSONObject(0);
            sitesObj.put("user_firstname", Item.getString("FirstName"));
            sitesObj.put("user_lastname", Item.getString("LastName"));
            // Every cloud row gets gate_flag "1" and site_status "OPEN", whatever the server
            // sends.
            sitesObj.put("gate_flag", "1");
            sitesObj.put("site_status","OPEN");

            JSONArray busHrsArray = new JSONArray();
            // A site without BusinessHours throws JSONException here and no row is shown.
            busHrsArray=siteItem.getJSONArray("BusinessHours");


        // Every day starts out closed; the returned business hours fill in the open ones
        JSONArray jhoursArray = new JSONArray();
        Date currentTime = Calendar.getInstance().getTime();
        String myFormat = "EEEE";

        // Locale.ENGLISH makes the day name English, such as "Wednesday", so it can match
        // DayofWeek whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        String strDay = sdf.format(currentTime);
        // Rows go in Monday-to-Sunday order at indexes 0 to 6, which the switch below relies on.
        // Each row has its own flag key, such as mon_open, starting at "N".
        JSONObject joMonday = new JSONObject();
        joMonday.put("day", "Monday");
        joMonday.put("open", "");
        joMonday.put("close", "");
        joMonday.put("mon_open", "N");
        jhoursArray.put(joMonday);
        JSONObject joTuesday = new JSONObject();
        joTuesday.put("day", "Tuesday");
        joTuesday.put("open", "");
        joTuesday.put("close", "");
        joTuesday.put("tue_open", "N");
        jhoursArray.put(joTuesday);
        JSONObject joWednesday = new JSONObject();
        joWednesday.put("day", "Wednesday");
        joWednesday.put("open", "");
        joWednesday.put("close", "");
        joWednesday.put("wed_open", "N");
        jhoursArray.put(joWednesday);
        JSONObject joThursday = new JSONObject();
        joThursday.put("day", "Thursday");
        joThursday.put("open", "");
        joThursday.put("close", "");
        joThursday.put("thu_open", "N");
        jhoursArray.put(joThursday);
        JSONObject joFriday = new JSONObject();
        joFriday.put("day", "Friday");
        joFriday.put("open", "");
        joFriday.put("close", "");
        joFriday.put("fri_open", "N");
        jhoursArray.put(joFriday);
        JSONObject joSaturday = new JSONObject();
        joSaturday.put("day", "Saturday");
        joSaturday.put("open", "");
        joSaturday.put("close", "");
        joSaturday.put("sat_open", "N");
        jhoursArray.put(joSaturday);
        JSONObject joSunday = new JSONObject();
        joSunday.put("day", "Sunday");
        joSunday.put("open", "");
        joSunday.put("close", "");
        joSunday.put("sun_open", "N");
        jhoursArray.put(joSunday);

        // An entry for today also sets opening and closing on the row. Example: on a Wednesday, an
        // entry with DayofWeek "Wednesday", OpenLocalTime "08:00" and CloseLocalTime "17:00" sets
        // opening 08:00 and closing 17:00, and row 2 gets wed_open "Y" with those times. If no
        // entry matches today, neither key is set.
        for (int k = 0; k < busHrsArray.length(); k++) {
            JSONObject Item3 = busHrsArray.getJSONObject(k);
            String DOFWeek = Item3.getString("DayofWeek");
            if (DOFWeek.equals(strDay)) {
                sitesObj.put("opening", Item3.getString("OpenLocalTime"));
                sitesObj.put("closing", Item3.getString("CloseLocalTime"));
            }
            String openTime = Item3.getString("OpenLocalTime");
            String closeTime = Item3.getString("CloseLocalTime");
            // Day names must match exactly; other spellings change nothing. A second entry for the
            // same day overwrites the first.
            switch(DOFWeek) {
                case "Monday":
                    joMonday = jhoursArray.getJSONObject(0);
                    joMonday.put("mon_open", "Y");
                    joMonday.put("open", openTime);
                    joMonday.put("close", closeTime);
                    jhoursArray.put(0, joMonday);
                    break;
                case  "Tuesday":
                    joTuesday = jhoursArray.getJSONObject(1);
                    joTuesday.put("tue_open", "Y");
                    joTuesday.put("open", openTime);
                    joTuesday.put("close", closeTime);
                    jhoursArray.put(1, joTuesday);
                    break;
                case "Wednesday":
                    joWednesday = jhoursArray.getJSONObject(2);
                    joWednesday.put("wed_open", "Y");
                    joWednesday.put("open", openTime);
                    joWednesday.put("close", closeTime);
                    jhoursArray.put(2, joWednesday);
                    break;
                case  "Thursday":
                    joThursday = jhoursArray.getJSONObject(3);
                    joThursday.put("thu_open", "Y");
                    joThursday.put("open", openTime);
                    joThursday.put("close", closeTime);
                    jhoursArray.put(3, joThursday);
                    break;
                case "Friday":
                    joFriday = jhoursArray.getJSONObject(4);
                    joFriday.put("fri_open", "Y");
                    joFriday.put("open", openTime);
                    joFriday.put("close", closeTime);
                    jhoursArray.put(4, joFriday);
                    break;
                case  "Saturday":
                    joSaturday = jhoursArray.getJSONObject(5);
                    joSaturday.put("sat_open", "Y");
                    joSaturday.put("open", openTime);
                    joSaturday.put("close", closeTime);
                    jhoursArray.put(5, joSaturday);
                    break;
                case "Sunday":
                    joSunday = jhoursArray.getJSONObject(6);
                    joSunday.put("sun_open", "Y");
                    joSunday.put("open", openTime);
                    joSunday.put("close", closeTime);
                    jhoursArray.put(6, joSunday);
                    break;
            }
        }
            // IsSuspended true sets user_payment to "yes", false to "no"; getBoolean throws if the
            // field is missing or not a boolean.
            Item = slUserArray.getJSONObject(0);
            boolean susp = Item.getBoolean("IsSuspended");
            if (susp) {
                sitesObj.put("user_payment", "yes");
            } else {
                sitesObj.put("user_payment", "no");
            }

        sitesObj.put("hoursDetails", jhoursArray);
        JSONArray jgatesArray = new JSONArray();
        int i;
        // The pattern has no zone part and all three formats use the device's default zone, so the
        // clock time in EventDateLocal comes out as written.
        final SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
        // hh is 01-12, so with the a marker 14:30 renders as "02:30 PM" and 09:05 as "09:05 AM".
        final SimpleDateFormat tFormat = new SimpleDateFormat("hh:mm a");
        // One gate row per event, in the order the server sent them.
        for (i = 0; i < eventsArray.length(); i++) {
            JSONObject eventsObj = new JSONObject();
            Item = eventsArray.getJSONObject(i);
            eventsObj.put("name", Item.getString("Title"));
            // A string that does not fit the pattern throws ParseException, which drops the whole
            // row, not just this event.
            Date date = dbFormat.parse(Item.getString("EventDateLocal"));
            String pikDate = sFormat.format(date);
            String time = tFormat.format(date);
            eventsObj.put("date", pikDate);
            eventsObj.put("time", time);
            // getString turns a numeric EventGroup into text, so both 1 and "1" match the checks
            // below.
            String evtGroup = Item.getString("EventGroup");
            //1-Opened. 2-Alarm.
            if (evtGroup.equals("1")) {
                eventsObj.put("action", "OPEN");
            } else if (evtGroup.equals("2")) {
                eventsObj.put("action", "ALARM");
            } else {
                // Any other group gets an empty action.
                eventsObj.put("action", "");
            }
            jgatesArray.put(eventsObj);
        }
            sitesObj.put("gate_details", jgatesArray);
        // The cloud path always yields a one-row list, which updateList puts in place of the
        // adapter's contents.
        mListLocation.add(sitesObj);
        mAdapter.updateList(mListLocation);
    } catch (JSONException e) {
        e.printStackTrace();
        return;
    }
      catch (ParseException e)
      {
          e.printStackTrace();
          return;
      }
    }

    /**
     * Non-cloud load: shows the spinner and posts the session and site fields as a form to
     * SiteDetails.php; success lists each returned site object unchanged.
     */
    private void getmyaccesslistdetail() {

        mBar.show();
        String url = msession.getURL().contains("https") ? msession.getURL() + "/easycode/" : "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url + "SiteDetails.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mBar.dismiss();
                        } catch (Exception ex) {
                        } finally {
                            mBar = null;
                        }
                        // Each SiteDetails element becomes one list row with no reshaping.
                        mListLocation = new ArrayList<>();
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray locations = json.getJSONArray("SiteDetails");
                            Log.e("Accessdetails", "" + locations);
                            JSONObject itemcontent;
                            JSONArray config_array;
                            int i;
                            for (i = 0; i < locations.length(); i++) //initially getting all json array
                            {
                                JSONObject jsonfavuser = locations.getJSONObject(i);
                                mListLocation.add(jsonfavuser);
                            }
                            // Each entry of config_array writes the same fixed value to the
                            // session time; the poller parses that value as its sleep length. An
                            // empty array leaves the setting unchanged.
                            config_array=json.getJSONArray("config_array");
                            for (i = 0; i < config_array.length(); i++)
                            {
                                 itemcontent= config_array.getJSONObject(i);
                                 msession.settime("1140000");

                            }
                            Log.e("gettimeaccess","===="+msession.gettime());
                        } catch (Exception ex) {
                            Log.d("getmyaccesslistdetail", "Error:" + ex.getMessage());
                        }
                        // Called on both success and parse failure, so the list always shows what
                        // was collected.
                        mAdapter.updateList(mListLocation);

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the cloud requests, this error path shows no toast; the list
                        // stays as it was.
                        error.printStackTrace();
                        try {
                            mBar.dismiss();
                        } catch (Exception ex) {
                        } finally {
                            mBar = null;
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", msession.getuserid());
                params.put("site_id", site_id);
                params.put("version",versionname);
                params.put("code_type","android");
                params.put("session_key", msession.getsessionid());
                params.put("current_user_time",strcurrenttime);
                Log.e("paramsccessdetail", "" + params.keySet());
                return params;
            }

        };
        // Each attempt gets a 50000 ms timeout, and retry rethrows the error, so Volley makes no
        // retry and goes straight to the error listener; the retry count it reports has no effect
        // here.
        myReq.setRetryPolicy(new RetryPolicy()
        {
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
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(myReq);
    }

    /**
     * Dismisses any open spinner and stops the poller, which may still be running if onDestroyView
     * did not run first.
     */
    @Override
    public  void onDestroy() {
        super.onDestroy();
        Log.e("destroy","+onDestroy()");
        try {
            mBar.dismiss();
        } catch (Exception ex) {
        } finally {
            mBar = null;
        }
        if (t != null)
        {
            t.interrupt();
        }

    }
    @Override
    public  void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView","==+onDestroyView()");
        if (t != null)
        {
            t.interrupt();
        }
    }
    /**
     * Gets a new cloud token with a form POST and Basic auth. Success stores access_token,
     * expires_in and the fetch time in ms since the epoch in the session, then requests the site
     * list. A missing expires_in ends the chain with no toast, and a missing access_token is
     * stored as an empty string.
     */
    private void getECToken() {
        String url = msession.getURL() + "/v2/authtoken";
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = null;
                        try {
                            mBar.dismiss();
                        } catch (Exception ex) {
                        } finally {
                            mBar = null;
                        }
                    long expiresIn;
                    try {
                        json = new JSONObject(response);
                        expiresIn = json.getLong("expires_in");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    msession.setECToken(json.optString("access_token"));
                    msession.setECTokenTimeOut(expiresIn);
                    long calendardate = new Date().getTime();
                    msession.setECTokenDateTime(calendardate);
                    Log.d(getClass().getName(), "Token Returned");
                    getmyCloudSiteList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        } catch (Exception ex) {
                        } finally {
                            mBar = null;
                        }
                        // An HTTP error body on the token call gets the generic toast; connection
                        // and timeout errors get their own.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext,"Failed to retrieve site list.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {

                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                // Built from the session's email and password each time the request body is made.
                params.put("ecuser_credentials", getUserCredentials(msession.getemail(),msession.getpassword()));
                Log.e("getECToken", "" + params.keySet());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The Basic value comes from MyApplication, unlike the Bearer token the later
                // requests use.
                headers.put("Authorization", "Basic " + getApiAccessString());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }

        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(myReq);
    }
    private String getApiAccessString() {
        return MyApplication.getInstance().getApiAccessString();
    }
    /**
     * Joins "ecslc", username and password with colons, encodes the UTF-8 bytes as Base64 and
     * returns the result. Base64.DEFAULT wraps lines and ends with a newline; for example
     * "ecslc:a:b" is 9 bytes and gives 12 Base64 characters plus that newline.
     */
    private String getUserCredentials(String username,String password)
    {
        Charset Utf8Charset = Charset.forName("UTF-8");
        String userid_password = "ecslc" + ":" + username + ":" + password;

        String strencodeduserpw = Base64.encodeToString(userid_password.getBytes(Utf8Charset), Base64.DEFAULT);
        return(strencodeduserpw);
    }

}
