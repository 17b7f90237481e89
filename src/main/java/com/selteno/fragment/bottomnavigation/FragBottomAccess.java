/*
 * Shows the signed-in user's sites, access points and units in a sticky-header list, and keeps
 * that list current while the screen is visible. On view creation the list loads in one of two
 * ways. In cloud mode, a token check leads to a chain of five bearer-token GET calls, which
 * compileECData merges into the legacy JSON shape. In the other mode, a single POST goes to the
 * legacy PHP endpoint. Three handlers repeat work on the main thread: a 10-second location
 * refresh, a 60-second reload that rebuilds the list only when the server data changed, and, in
 * cloud mode, a beat check that waits for location permission. A background thread sleeps for the
 * session's time value and triggers logout when the session allows auto-logout. The strEC* and
 * last*Response fields carry data from one chained callback to the next, so compileECData sees
 * complete data only after every earlier call in the chain has succeeded.
 */
package com.selteno.fragment.bottomnavigation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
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
import com.selteno.adapter.MyAccessListAdapterNewLayout;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.selteno.view.ListViewStickyHeader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by Bottommainactivity. It casts getActivity() to that type to set the toolbar,
 * show the GPS alert, start beacons and log out, so it cannot be attached to any other activity.
 */
public class FragBottomAccess extends Fragment implements View.OnClickListener {

    private ListViewStickyHeader lvaccess;

    private String versionname = "";
    /**
     * Wall-clock time as HH:mm:ss, captured once in onCreateView and sent as current_user_time
     * with every legacy request, including the periodic refreshes made much later.
     */
    private String strcurrenttime = "";

    private Context mContext;
    /**
     * Rows handed to the adapter. Each builder assigns a new list before filling it, so the
     * adapter never sees a half-built list through this field.
     */
    private ArrayList<JSONObject> mListLocation;
    private MyAccessListAdapterNewLayout mAdapterNewLayout;
    private TextView TVmessage;
    /**
     * Auto-logout thread started in onCreateView. onDestroyView, onDestroy and both logout paths
     * interrupt it, and the InterruptedException ends its loop.
     */
    private Thread timerThread;
    /**
     * Set to true just before postlogout is called. The timer thread checks it in its loop
     * condition and again on the UI thread, so logout runs at most once from that path.
     */
    private Boolean loggedout = false;
    /**
     * False for the first cloud load and true for the 60-second cloud refresh. compileECData reads
     * it to decide whether to store the device string and start beacons.
     */
    private boolean isUpdate;
    /**
     * Three separate handlers let onPause cancel each repeating runnable with removeCallbacks
     * without touching the others.
     */
    private Handler gpsUpdate;
    private Handler iconStatusUpdate;
    private Handler beatCheck;
    private AppSession msession;
    /**
     * Spinner shared by every request path. Error handlers and some success handlers set it to
     * null after dismissing it, so any later use must tolerate null.
     */
    private ProgressDialog mBar;
    /**
     * Last response used to build the list: the raw legacy body, or the wrapped JSON made by
     * compileECData. updatemyaccesslist compares a new body against it to skip unchanged
     * refreshes.
     */
    private String lastAccessResponse = "";
    /**
     * Last units body seen. updatemyCloudUnitlist compares against it to decide whether the cloud
     * list must be rebuilt. An empty string means the units call failed the last time.
     */
    private String lastUnitResponse = "";
    /**
     * Last access-points body seen, used in the same comparison as lastUnitResponse.
     */
    private String lastCloudAccessResponse = "";
    private String CloudURL;
    /**
     * Raw JSON array texts from the five cloud endpoints. Each success callback stores its body
     * here before starting the next call, and compileECData parses all five together.
     */
    private String strECSites;
    private String strECSLUser;
    private String strECUser;
    private String strECAccessPoints;
    private String strECUnits;

    /**
     * Factory that returns a fresh instance with no arguments. All setup happens in onCreateView.
     */
    public static FragBottomAccess newInstance() {
        FragBottomAccess fragment = new FragBottomAccess();
        return fragment;
    }

    public FragBottomAccess() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view and starts the timers. It then chooses cloud or legacy loading from the
     * session and begins the first network load. Handlers are created before anything can post to
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_access, container, false);

        Log.d("FragBottomAccess", "OnCreateView");

        // Each handler binds to the thread that creates it. This is the main thread here, so the
        // runnables posted to them can touch views.
        gpsUpdate = new Handler();
        iconStatusUpdate = new Handler();
        beatCheck = new Handler();

        msession = AppSession.getInstance(getActivity());

        // Cloud mode only: beatRunnable runs here once, and onResume runs it again when the
        // fragment first resumes.
        CloudURL = msession.getURL();
        if(msession.getCloudEC()) {
            beatRunnable.run();
        }

        // A non-cancelable spinner. Shown by the first cloud call or by the legacy load, and
        // dismissed by whichever callback ends the chain.
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        LocationManager locationManager = (LocationManager) getActivity().getSystemService
                (Context.LOCATION_SERVICE);
        // When GPS is off, the host activity's settings dialog is shown. Loading still continues.
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ((Bottommainactivity) getActivity()).showSettingsAlert();
        }

        strcurrenttime = (android.text.format.DateFormat.format("HH:mm:ss", Calendar.getInstance(Locale.ENGLISH))).toString();
        Log.e("strcurrenttime", "" + strcurrenttime);

        // Thread.sleep reads this value in milliseconds, so the auto-logout check runs every
        // 1,140,000 ms, which is 19 minutes. It must be set before threadtimestart, because the
        // thread reads it for its first sleep.
        msession.settime("1140000");
        threadtimestart();

        try {
            // Version name sent as the version parameter of legacy requests. If the lookup fails,
            // it stays an empty string.
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionname = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must run before any network call. Response callbacks use TVmessage and lvaccess to
        // switch between the empty message and the list.
        int_find_view_by_ID(view);

        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string._Access);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.VISIBLE);

        // The adapter starts empty. Both load paths fill it later through updateList, and
        // onResume/onPause call its hideKeypadIcons on lvaccess.
        mAdapterNewLayout = new MyAccessListAdapterNewLayout(getActivity(), new ArrayList<JSONObject>());
        lvaccess.setAdapter(mAdapterNewLayout);

        // With no connection, a toast is shown and nothing is fetched. The 60-second refresh can
        // still load the list later, because iconRunnable does not check connectivity.
        if (Internet.getInstance().internetConnectivity(getActivity())) {

            // The cloud path goes through checkECtoken so an expired token is renewed before the
            // first bearer-token call.
            if (msession.getCloudEC()) {
                checkECtoken("getmyCloudaccesslist");
            } else {
                Log.d("FragBottomAccess", "Getting Legacy Access List");
                getmyaccesslist();
            }

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Finds the list and the empty-state message, and sets the message to the currently-renting
     * text with the session user's name. The message stays visible only when a load yields no
     * sites.
     */
    private void int_find_view_by_ID(View view) {

        // Loaded from the app's assets on each view creation. A missing file makes createFromAsset
        // throw, which would stop onCreateView.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");

        lvaccess = (ListViewStickyHeader) view.findViewById(R.id.lvaccess);

        TVmessage = (TextView) view.findViewById(R.id.TVmessage);
        TVmessage.setTypeface(font);
        TVmessage.setText(getString(R.string.currently_renting, msession.getname()));
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Keeps the attach context for toasts in network callbacks. Those can arrive after the view
     * has changed, when reaching the activity is less direct.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Registers the host activity with the application object each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        MyApplication.getInstance().setCurrentActivity(getActivity());
    }

    /**
     * Starts the repeating jobs. gpsRunnable and iconRunnable reschedule themselves. beatRunnable
     * reschedules only until permission is granted.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragBottomAccess", " onResume");
        mAdapterNewLayout.hideKeypadIcons(lvaccess);
        // Running the runnables directly makes the first GPS check happen at once. The icon
        // refresh is skipped on its very first run, as iconRunnable explains.
        gpsRunnable.run();
        iconRunnable.run();

        if(msession.getCloudEC()) {
            beatRunnable.run();
        }

    }

    /**
     * Cancels all pending repeats so no refresh or location check runs while the fragment is not
     * visible. onResume starts them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mAdapterNewLayout.hideKeypadIcons(lvaccess);
        Log.d("FragBottomAccess", " onPause");
        gpsUpdate.removeCallbacks(gpsRunnable);
        iconStatusUpdate.removeCallbacks(iconRunnable);
        beatCheck.removeCallbacks(beatRunnable);
    }

    /**
     * Runs a named cloud action, first fetching a new token when MyApplication reports expiry. In
     * that case getECToken runs the action from its success callback. A strType other than the two
     * cases does nothing.
     */
    private void checkECtoken(String strType) {
        Log.d("FragBottomAccess: ","checkECToken");

        // Compare DateTime with token to see if valid
        if(MyApplication.getInstance().checkECTokenExpire())
        {
            getECToken(strType);
        }
        else
        {
            // The strings here must match those handled in getECToken, because the same action
            // name passes through both switches.
            switch (strType) {
                case "getmyCloudaccesslist":
                    getmyCloudaccesslist();
                    break;
                case "updatemyCloudaccesslist":
                    updatemyCloudaccesslist();
                    break;
            }
        }
    }

    /**
     * First link of the initial cloud load. The chain goes access points, units, sites, SL users,
     * user, and ends in compileECData. Each step starts only from the previous step's success
     * callback.
     */
    private void getmyCloudaccesslist() {
        Log.d("FragBottomAccess: ", "getmyCloudaccesslist");
        // The try absorbs a failure to show the spinner, for example when an earlier error handler
        // has set mBar to null.
        try {
            mBar.show();
        } catch (Exception err) {
            // do nothing
        }
        // Marks this as an initial load, so compileECData may store the device string and start
        // beacons.
        isUpdate = false;
        String url;
        url = msession.getURL() + "/v2/ecaccesspoints" ;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ecaccesspoints) {

                        // Stored in both fields: strECAccessPoints feeds compileECData, and
                        // lastCloudAccessResponse becomes the baseline for later refresh
                        // comparisons.
                        strECAccessPoints = ecaccesspoints;
                        lastCloudAccessResponse = ecaccesspoints;
                        getmyCloudUnitlist();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Any failure here ends the chain, so the spinner is dismissed and
                        // dropped. No later callback in this load will run.
                        try {
                            mBar.dismiss();
                        } catch (Exception dismiss_err) {
                            // do nothing
                        } finally {
                            mBar = null;
                        }

                        // Only three error kinds get a toast: an HTTP response with a body, no
                        // connection, and timeout. Any other VolleyError ends the chain with no
                        // message.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            try {
                                // Toast and getResources can throw once the fragment is detached.
                                // Each toast is wrapped so a late callback does not crash.
                                Toast.makeText(mContext, "Failed to retrieve access list.  Try logging out and back in again."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception je) {
                                je.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet)
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
        ) {
            // Headers are built when Volley sends the request, so the token read here is the one
            // stored by getECToken at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization","Bearer "+msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }

        };

        // DefaultRetryPolicy with 3 retries and Volley's default backoff multiplier of 1 doubles
        // the timeout on each retry. That gives attempts of 30, 60, 120 and 240 seconds, or four
        // tries in all, before the error listener runs.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // After the fragment detaches, the request is never queued, and the chain stops silently
        // at this step.
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(jsonObjReq);
        }
    }

    /**
     * Second link. It fetches units and then calls getmyCloudSiteList. It is also reached through
     * the refresh path only indirectly, because updatemyCloudUnitlist calls getmyCloudSiteList
     * itself.
     */
    private void getmyCloudUnitlist() {
        String url;
        url = msession.getURL() + "/v2/ecunits" ;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ecunits) {

                        // Sets both the value for compileECData and the refresh baseline.
                        strECUnits = ecunits;
                        lastUnitResponse = ecunits;
                        getmyCloudSiteList();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // dismiss Progress Bar
                        try {
                            // The spinner is dismissed on any unit error, even though the
                            // HTTP-error branch below continues the chain without it.
                            mBar.dismiss();
                        } catch (Exception dismiss_err) {
                            // do nothing
                        } finally {
                            mBar = null;
                        }

                        // An HTTP error from units does not stop the load. strECUnits becomes
                        // empty, which compileECData reads as no units, so sites and access points
                        // still appear.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            try {
                                strECUnits = "";
                                getmyCloudSiteList();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet)
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization","Bearer "+msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }

        };

        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(jsonObjReq);
        }
    }

    /**
     * Third link, shared by the initial load and the cloud refresh. It fetches sites and passes to
     * getmyCloudSLUserList. Its errors end the chain with a toast.
     */
    private void getmyCloudSiteList() {
        String url;
        url = msession.getURL() + "/v2/ecsites" ;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ecsites) {

                        // Sites are not kept as a refresh baseline. The refresh decides from
                        // access points and units alone.
                        strECSites = ecsites;
                        getmyCloudSLUserList();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // dismiss Progress Bar
                        try {
                            mBar.dismiss();
                        } catch (Exception dismiss_err) {
                            // do nothing
                        } finally {
                            mBar = null;
                        }

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            try {
                                Toast.makeText(mContext, "Failed to retrieve site list.  Try logging out and back in again."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet)
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization","Bearer "+msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }

        };

        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(jsonObjReq);
        }
    }

    /**
     * Fourth link. It fetches the user's per-site rows, which compileECData uses for the suspended
     * flag, then moves to getmyCloudUserList.
     */
    private void getmyCloudSLUserList() {
        String url;
        url = msession.getURL() + "/v2/ecslusers" ;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ecslusers) {

                        strECSLUser = ecslusers;
                        getmyCloudUserList();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // dismiss Progress Bar
                        try {
                            mBar.dismiss();
                        } catch (Exception dismiss_err) {
                            // do nothing
                        } finally {
                            mBar = null;
                        }

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            try {
                                Toast.makeText(mContext, "Failed to retrieve user list.  Try logging out and back in again."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet)
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization","Bearer "+msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }

        };

        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(jsonObjReq);
        }
    }

    /**
     * Last link. On success it dismisses the spinner and calls compileECData, which parses all
     * five stored bodies.
     */
    private void getmyCloudUserList() {
        String url;
        url = msession.getURL() + "/v2/ecuser" ;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ecuser) {

                        // dismiss Progress Bar
                        try {
                            // The initial chain shows the spinner in getmyCloudaccesslist and
                            // dismisses it only here or in an error handler, so it stays up across
                            // all five calls.
                            mBar.dismiss();
                        } catch (Exception dismiss_err) {
                            // do nothing
                        } finally {
                            mBar = null;
                        }

                        strECUser = ecuser;
                        compileECData();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // dismiss Progress Bar
                        try {
                            mBar.dismiss();
                        } catch (Exception dismiss_err) {
                            // do nothing
                        } finally {
                            mBar = null;
                        }

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            try {
                                Toast.makeText(mContext, "Failed to retrieve user list.  Try logging out and back in again."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet)
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization","Bearer "+msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }

        };

        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(jsonObjReq);
        }

    }

    /**
     * Merges the five cloud JSON arrays into one JSONObject per site, in the legacy getUserDetails
     * shape the adapter reads. It also sets session flags along the way. Any JSONException or
     * ParseException stops the whole rebuild at the catch, leaving the adapter with its previous
     * list.
     */
    private void compileECData() {
        Log.d("FragBottomAccess: ","compileECData");

        // Cleared before the loop. Any site marked suspended below sets it back to true, so the
        // flag reflects only the current data.
        msession.setisDelinquent(false);

        // A new list is used, so a parse failure partway through never reaches the adapter.
        // updateList is called only after the loop completes.
        mListLocation = new ArrayList<JSONObject>();
        try {
            JSONArray arr_ec_access = new JSONArray(strECAccessPoints);
            JSONArray arr_ec_units;
            JSONArray arr_ec_sites = new JSONArray(strECSites);
            JSONArray arr_ec_sluser = new JSONArray(strECSLUser);
            JSONArray arr_ec_user = new JSONArray(strECUser);

            // An empty units string comes from a failed units call. It becomes null so the unit
            // loop below is skipped, instead of trying to parse an empty text.
            if(strECUnits.equals("")) {
                arr_ec_units = null;
            } else {
                arr_ec_units = new JSONArray(strECUnits);
            }

            int data;
            // NotificationMedium works like two bits: 1 turns on notifications, 2 turns on text
            // messages, and 3 turns on both. With several user rows the last one wins. A value
            // outside 0 to 3 leaves both settings unchanged.
            for (int k = 0; k <arr_ec_user.length(); k++) {
                JSONObject objData = arr_ec_user.getJSONObject(k);
                data = objData.getInt("NotificationMedium");
                if (data == 0)
                {
                    msession.setnotificationstatus("no");
                    msession.settextmessagestatus("no");
                }
                else if (data == 1)
                {
                    msession.setnotificationstatus("yes");
                    msession.settextmessagestatus("no");
                }
                else if (data == 2)
                {
                    msession.setnotificationstatus("no");
                    msession.settextmessagestatus("yes");
                }
                else if (data == 3)
                {
                    msession.setnotificationstatus("yes");
                    msession.settextmessagestatus("yes");
                }
            }



            // Collects the same site objects as mListLocation, wrapped later as getUserDetails to
            // mirror the legacy response body.
            JSONArray getUserDetails = new JSONArray();

            boolean StartBeacon = false;
            String sitekeyvalue = "";
            // Reset before the loop. It ends true if at least one site reports BeatAvailable as
            // true.
            msession.setHasBeat(false);

            // Each site becomes one row holding its access points (storage_accesses) and its units
            // (user_units), matched to the site by SiteCode.
            for (int i = 0; i < arr_ec_sites.length(); i++) {
                JSONObject newObj = new JSONObject();

                JSONObject objData = arr_ec_sites.getJSONObject(i);
                // Keys are renamed to the legacy names. A missing source key makes getString throw
                // and aborts the whole rebuild.
                newObj.put("site_name", objData.getString("Name"));
                newObj.put("site_description", objData.getString("Name"));
                newObj.put("Country_Code", objData.getString("PhoneNumberCC"));
                newObj.put("street_address", objData.getString("Address"));
                newObj.put("office_phone", objData.getString("PhoneNumber"));
                // city, state and zip all receive the full Address string. Only one address field
                // arrives from this endpoint.
                newObj.put("city", objData.getString("Address"));
                newObj.put("state", objData.getString("Address"));
                newObj.put("zip", objData.getString("Address"));
                newObj.put("site_key", objData.getString("SiteKey"));
                newObj.put("latitude", objData.getString("GeofenceCenterLatitude"));
                newObj.put("longitude", objData.getString("GeofenceCenterLongitude"));
                newObj.put("driving_latitude", objData.getString("DrivingDirectionsLatitude"));
                newObj.put("driving_longitude", objData.getString("DrivingDirectionsLongitude"));
                newObj.put("site_logo", objData.getString("CompanyLogoURL"));
                newObj.put("site_code", objData.getString("SiteCode"));
                newObj.put("meters_distance", objData.getString("GeofenceRadiusInMeters"));
                //BeatAvailable
                try {
                    // A missing BeatAvailable key throws inside getBoolean and is caught, so it is
                    // treated as false.
                    Boolean noBeat = objData.getBoolean("BeatAvailable");
                    if(noBeat) {
                        msession.setHasBeat(true);
                    }
                } catch (Exception noBeat) {
                    // noBeat must be false, do nothing
                }

                if(objData.getBoolean("IsEnabled")) {
                    newObj.put("isEnabled", "yes");
                } else {
                    newObj.put("isEnabled", "no");
                }

                // Written for every site, so the session ends up with the payment URL of the last
                // site in the array.
                msession.setpaymenturl(objData.getString("PaymentURL"));

                // Sets opening, closing and gate_flag from today's entry in BusinessHours, if one
                // exists.
                JSONArray arr_weekday = objData.getJSONArray("BusinessHours");
                Date date = new Date();
                // The day name is formatted in English. A day matches only when the
                // server's DayofWeek text equals it exactly. Without a match, the site gets no
                // opening, closing or gate_flag keys.
                SimpleDateFormat simpleDateFormatEngDay = new SimpleDateFormat("EEEE", Locale.ENGLISH);// the day of the week spelled out completely
                String curDay = simpleDateFormatEngDay.format(date);
                for (int j = 0; j < arr_weekday.length(); j++) {

                    JSONObject objWeekday = arr_weekday.getJSONObject(j);

                    String day = objWeekday.getString("DayofWeek");
                    if (day.equals(curDay)) {

                        newObj.put("opening", objWeekday.getString("OpenLocalTime"));
                        newObj.put("closing", objWeekday.getString("CloseLocalTime"));

                        // Opening and closing times are parsed as 12-hour clock text such as 08:00
                        // AM. Text in another form throws ParseException and aborts the whole
                        // rebuild.
                        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        Date oDate = format.parse(objWeekday.getString("OpenLocalTime"));
                        Date cDate = format.parse(objWeekday.getString("CloseLocalTime"));
                        //	Current time
                        Date currenttime = java.util.Calendar.getInstance().getTime();

                        // Parsing gives only a time on the first day of the epoch month. Month,
                        // year and then day are copied from now. The day stays 1 until the last
                        // step, so no earlier step can roll into another month.
                        oDate.setMonth(currenttime.getMonth());
                        cDate.setMonth(currenttime.getMonth());
                        oDate.setYear(currenttime.getYear());
                        cDate.setYear(currenttime.getYear());
                        oDate.setDate(currenttime.getDate());
                        cDate.setDate(currenttime.getDate());

                        // Both ends are strict. With open 08:00 AM and close 06:00 PM, 12:30 PM
                        // gives 1, and exactly 08:00 AM gives 0.
                        if (currenttime.after(oDate) && currenttime.before(cDate)) {
                            //	current time is in between opening and closing time
                            newObj.put("gate_flag", "1");
                        } else {
                            newObj.put("gate_flag", "0");
                        }

                    }
                }

                // Matches the user's rows to this site. If several match, the last one sets
                // user_payment. If none match, the key is absent, and the getString calls on it
                // further down throw and end the rebuild.
                for (int x = 0; x < arr_ec_sluser.length(); x++) {
                    JSONObject objUserUnit = arr_ec_sluser.getJSONObject(x);

                    if (objUserUnit.getString("SiteCode").equals(objData.getString("SiteCode"))) {
                        if (objUserUnit.getBoolean("IsSuspended")) {
                            newObj.put("user_payment", "yes");
                        } else {
                            newObj.put("user_payment", "no");
                        }
                    }
                }


                // Add the user_sites_id field with the value 0
                newObj.put("user_sites_id", "0");

                // Builds the site's access-point rows from every access point with the same
                // SiteCode, in the order the server sent them.
                JSONArray arrEntryExit = new JSONArray();
                for (int j = 0; j < arr_ec_access.length(); j++) {
                    JSONObject objEntryExit = arr_ec_access.getJSONObject(j);

                    if (objEntryExit.getString("SiteCode").equals(objData.getString("SiteCode"))) {

                        JSONObject newObjAccess = new JSONObject();
                        newObjAccess.put("id", objEntryExit.getString("DeviceID"));
                        newObjAccess.put("name", objEntryExit.getString("DeviceDescription"));
                        newObjAccess.put("sort_order", objEntryExit.getString("SortOrder"));
                        // Add the WasDeleted field with the value 0
                        newObjAccess.put("WasDeleted", "0");
                        // Add the ObjectId field with the value of entry_id
                        newObjAccess.put("ObjectId", objEntryExit.getString("DeviceID"));

                        // Maps the strength percentage to a trigger value: floor(pct / 2) + 33.
                        // For example, 0 gives 33, 55 gives 27 + 33 = 60, and 100 gives 83. A
                        // non-numeric value throws JSONException, which the catch at the
                        // end handles.
                        int _iBeaconTriggerRSSI
                                = (int) (Math.floor(objEntryExit.getInt("iBeaconStrengthPercentage") / 2.0) + 33.0);
                        // Stored as text, because the legacy JSON carries all of these values as
                        // strings.
                        newObjAccess.put("Beacon_Trigger_RSSI", String.valueOf(_iBeaconTriggerRSSI));
                        newObjAccess.put("Beacon_Sample_Rate", objEntryExit.getString("iBeaconSampleRate"));
                        newObjAccess.put("Beacon_Trigger_Reset_Sec", objEntryExit.getString("iBeaconTriggerResetSec"));

                        // The flag is compared as text, so only a value reading exactly true
                        // counts. sitekeyvalue keeps the key of the last site with an enabled
                        // beacon point.
                        if(objEntryExit.getString("iBeaconEnabled").equals("true")) {
                            StartBeacon = true;
                            sitekeyvalue = objData.getString("SiteKey");
                        }

                        // Copies the site's suspended flag onto each access point, so each row can
                        // show it without looking up its site.
                        newObjAccess.put("user_payment", newObj.getString("user_payment"));
                        newObjAccess.put("rowaccess_access", "yes");
                        // Access times are converted to the device's local clock. The UTC instant
                        // is shifted by TimeZoneOffsetMinutes and printed in GMT, so no other zone
                        // is applied. For example, 14:00:00Z with an offset of -300 gives
                        // 09:00:00.
                        Integer iTZ = objEntryExit.getInt("TimeZoneOffsetMinutes");
                        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss");
                        outputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        SimpleDateFormat InputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US);
                        String _DeviceOpenTime = objEntryExit.getString("DeviceOpen");
                        String _DeviceCloseTime = objEntryExit.getString("DeviceClose");

                        // Midnight to 23:59:59 in UTC is treated as open all day and kept as is,
                        // without the offset shift. Shifting would move both ends and break the
                        // all-day range.
                        if(_DeviceOpenTime.contains("T00:00:00Z") && _DeviceCloseTime.contains("T23:59:59Z")) {
                            newObjAccess.put("OpenTime", "00:00:00");
                            newObjAccess.put("CloseTime", "23:59:59");
                        } else {
                            // The X pattern accepts a Z or a numeric offset at the end. Any other
                            // form throws ParseException and ends the rebuild.
                            Date dOpen = InputFormat.parse(_DeviceOpenTime);
                            Date dClose = InputFormat.parse(_DeviceCloseTime);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(dOpen);
                            calendar.add(Calendar.MINUTE, iTZ);
                            Date convOpen = calendar.getTime();
                            calendar.setTime(dClose);
                            calendar.add(Calendar.MINUTE, iTZ);
                            Date convClosed = calendar.getTime();
                            String _DeviceOpenTime2 = outputFormat.format(convOpen);
                            String _DeviceCloseTime2 = outputFormat.format(convClosed);

                            newObjAccess.put("OpenTime", _DeviceOpenTime2);
                            newObjAccess.put("CloseTime", _DeviceCloseTime2);
                        }



                        // Map the keypad icon id to an asset image
                        String keypadicon = objEntryExit.getString("KeypadIconID");
                        int switchicon;
                        // Ids 0 through 4 become their own cases. Any other text, including an
                        // empty one, falls to the default case.
                        switch (keypadicon) {
                            case "0":
                                switchicon = 0;
                                break;
                            case "1":
                                switchicon = 1;
                                break;
                            case "2":
                                switchicon = 2;
                                break;
                            case "3":
                                switchicon = 3;
                                break;
                            case "4":
                                switchicon = 4;
                                break;
                            default:
                                switchicon = -1;
                                break;
                        }
                        // Ids 0 and 1 and unknown ids all use the gate image. Ids 2, 3 and 4 use
                        // the interior, garage and elevator images. Open and closed states share
                        // one image.
                        switch(switchicon) {
                            case 0:
                                newObjAccess.put("door_open_image", "file:///android_asset/gateicon.png");
                                newObjAccess.put("door_close_image", "file:///android_asset/gateicon.png");
                                break;
                            case 1:
                                newObjAccess.put("door_open_image", "file:///android_asset/gateicon.png");
                                newObjAccess.put("door_close_image", "file:///android_asset/gateicon.png");
                                break;
                            case 2:
                                newObjAccess.put("door_open_image", "file:///android_asset/interioricon.png");
                                newObjAccess.put("door_close_image", "file:///android_asset/interioricon.png");
                                break;
                            case 3:
                                newObjAccess.put("door_open_image", "file:///android_asset/garageicon.png");
                                newObjAccess.put("door_close_image", "file:///android_asset/garageicon.png");
                                break;
                            case 4:
                                newObjAccess.put("door_open_image", "file:///android_asset/elevatoricon.png");
                                newObjAccess.put("door_close_image", "file:///android_asset/elevatoricon.png");
                                break;
                            default:
                                newObjAccess.put("door_open_image", "file:///android_asset/gateicon.png");
                                newObjAccess.put("door_close_image", "file:///android_asset/gateicon.png");
                                break;
                        }

                        newObjAccess.put("siteid", objData.getString("SiteCode"));
                        arrEntryExit.put(newObjAccess);
                    }
                }
                // An empty array is stored when the site has no access points, so the key is
                // always present for the adapter.
                newObj.put("storage_accesses", arrEntryExit);

                JSONArray arrDetails = new JSONArray();

                // Skipped when the units call failed. The site is then shown with an empty
                // user_units array.
                if(arr_ec_units != null) {
                    for (int j = 0; j < arr_ec_units.length(); j++) {
                        JSONObject objDetails = arr_ec_units.getJSONObject(j);

                        if (objDetails.getString("SiteCode").equals(objData.getString("SiteCode"))) {

                            JSONObject newObjDetails = new JSONObject();

                            // Add the wasdeleted field with the value 0
                            newObjDetails.put("unit_wasDeleted", "0");
                            newObjDetails.put("electronic_lock", "no");
                            newObjDetails.put("unit_number", objDetails.getString("UnitName"));
                            // HasDoorboss sets both hasOverlocks and hasLocks to the same value.
                            if(objDetails.getBoolean("HasDoorboss")) {
                                newObjDetails.put("hasOverlocks", "yes");
                                newObjDetails.put("hasLocks", "yes");
                            } else {
                                newObjDetails.put("hasOverlocks", "no");
                                newObjDetails.put("hasLocks", "no");
                            }

                            if(objDetails.getBoolean("HasDoorAlarm")) {
                                newObjDetails.put("hasAlarm", "yes");
                            } else {
                                newObjDetails.put("hasAlarm", "no");
                            }

                            if(objDetails.getBoolean("DoorAlarmEnabled")) {
                                newObjDetails.put("alarmActive", "yes");
                            } else {
                                newObjDetails.put("alarmActive", "no");
                            }

                            if(objDetails.getBoolean("DoorbossLocked")) {
                                newObjDetails.put("isLocked", "yes");
                            } else {
                                newObjDetails.put("isLocked", "no");
                            }

                            if(objDetails.getBoolean("InAlarmState")) {
                                newObjDetails.put("alarm_trig", "yes");
                            } else {
                                newObjDetails.put("alarm_trig", "no");
                            }

                            // Copied as text from UnitSuspended, unlike the yes/no strings used
                            // for the other flags.
                            newObjDetails.put("user_payment", objDetails.getString("UnitSuspended"));
                            // Site location and geofence radius are repeated on each unit row, so
                            // the adapter can work with a unit without its parent site.
                            newObjDetails.put("site_key", objData.getString("SiteKey"));
                            newObjDetails.put("latitude", objData.getString("GeofenceCenterLatitude"));
                            newObjDetails.put("longitude", objData.getString("GeofenceCenterLongitude"));
                            newObjDetails.put("driving_latitude", objData.getString("DrivingDirectionsLatitude"));
                            newObjDetails.put("driving_longitude", objData.getString("DrivingDirectionsLongitude"));

                            newObjDetails.put("meters_distance", objData.getString("GeofenceRadiusInMeters"));

                            arrDetails.put(newObjDetails);
                        }
                    }
                }

                newObj.put("user_units", arrDetails);


                // The same object goes into both collections: getUserDetails for the stored JSON
                // and mListLocation for the adapter.
                getUserDetails.put(newObj);


                mListLocation.add(newObj);

                // A single suspended site is enough to mark the whole session delinquent.
                if(newObj.getString("user_payment").equals("yes")) {
                    msession.setisDelinquent(true);
                }

            }

            Log.d("new adapter array", getUserDetails.toString());
            // Wrapped under getUserDetails so the stored device string and lastAccessResponse have
            // the same top-level shape as a legacy response.
            JSONObject page1 = new JSONObject();
            page1.put("getUserDetails",getUserDetails);

            // With no sites, the empty-state message replaces the list.
            if (mListLocation.size() == 0) {
                TVmessage.setVisibility(View.VISIBLE);
                lvaccess.setVisibility(View.GONE);
            } else {
                TVmessage.setVisibility(View.GONE);
                lvaccess.setVisibility(View.VISIBLE);
            }

            // Only the initial load touches beacons. The 60-second refresh rebuilds the list but
            // never restarts beacon scanning.
            if(!isUpdate) {
                if(StartBeacon) {
                    // The merged JSON and the chosen site key are stored only when at least one
                    // access point has its beacon enabled.
                    msession.setdevicestring(page1.toString());
                    msession.setsitekey(sitekeyvalue);
                }

                // start the beacons
                if (StartBeacon && sitekeyvalue != null) {
                    // Auto-logout is turned off before beacons start, so the timer thread's check
                    // will not log the user out while scanning.
                    msession.setAutoLogout(false);
                    if (getActivity() != null) {
                        FirebaseCrashlytics.getInstance().log("FragBottomAccess compileECData calling startupbeacons.");
                        ((Bottommainactivity) getActivity()).startupBeacon();
                    }
                }
            }
            
            // Becomes the saved copy of the merged data. It is stored here even on the refresh
            // path.
            lastAccessResponse = page1.toString();
            // The adapter receives the new list only after the whole merge succeeds.
            mAdapterNewLayout.updateList(mListLocation);
            msession.set_locationchanges("no");

        } catch (JSONException | ParseException e) {
            // A parse failure leaves the previous list, session flags set before the failure, and
            // the spinner state as they were.
            e.printStackTrace();
        }

    }

    /**
     * First step of the 60-second cloud refresh. It fetches access points and passes them to
     * updatemyCloudUnitlist, which decides whether anything changed.
     */
    private void updatemyCloudaccesslist() {
        // Set before any request, so compileECData, if reached, knows not to start beacons.
        isUpdate = true;
        String url;
        url = msession.getURL() + "/v2/ecaccesspoints" ;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ecaccesspoints) {
                        // Only strECAccessPoints changes here. lastCloudAccessResponse still holds
                        // the previous body, so the next step can compare them.
                        strECAccessPoints = ecaccesspoints;
                        updatemyCloudUnitlist();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A refresh failure shows no toast. The next tick of iconRunnable simply
                        // tries again.
                        error.printStackTrace();
                        try{
                            if(mBar.isShowing()){
                                mBar.dismiss();
                            }
                        }catch (Exception e){
                            // do nothing
                        }finally{
                            mBar=null;
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization","Bearer "+msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }

        };

        // With this policy a failure goes straight to the error listener. retry rethrows, so
        // Volley never makes a second attempt, whatever getCurrentRetryCount reports. Each attempt
        // may take up to 50 seconds.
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

        jsonObjReq.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(jsonObjReq);
        }
    }

    /**
     * Fetches units and compares both new bodies with the last ones seen. Only when either differs
     * does it continue through getmyCloudSiteList to a full rebuild.
     */
    private void updatemyCloudUnitlist() {
        String url;
        url = msession.getURL() + "/v2/ecunits" ;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ecunits) {

                        // The StringBuffer round trip gives plain copies of the saved bodies for
                        // the comparison below.
                        StringBuffer repstringa=new StringBuffer(lastCloudAccessResponse);
                        String repstring=repstringa.toString();
                        StringBuffer repstring1=new StringBuffer(lastUnitResponse);
                        String repstringFinal= repstring1.toString();



                        // Unchanged access points and units mean no rebuild. Sites, users and
                        // business hours are not checked here, so changes to those alone do not
                        // trigger a rebuild.
                        if(repstring.equals(strECAccessPoints) && repstringFinal.equals(ecunits)) {
                            Log.d("Refreshing Icons ==", " false");
                            lastCloudAccessResponse = strECAccessPoints;
                        } else {

                            Log.d("Refreshing Icons ==", " true");
                            strECUnits = ecunits;
                            lastUnitResponse = ecunits;
                            lastCloudAccessResponse = strECAccessPoints;
                            // Baselines are updated before the rebuild starts. A failure later in
                            // the chain will not retry the same change on the next tick.
                            getmyCloudSiteList();

                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // dismiss Progress Bar
                        try {
                            if(mBar.isShowing()){
                                mBar.dismiss();
                            }
                        } catch (Exception dismiss_err) {
                            // do nothing
                        } finally {
                            mBar = null;
                        }


                        StringBuffer repstringa=new StringBuffer(lastCloudAccessResponse);
                        String repstring=repstringa.toString();
                        StringBuffer repstring1=new StringBuffer(lastUnitResponse);
                        String repstring2= repstring1.toString();

                        Log.d("repstring == ", repstring);
                        Log.d("strECAccessPoints == ", strECAccessPoints);
                        Log.d("repstring2 == ", repstring2);


                        // After a units error, an empty string stands for the units. Nothing is
                        // rebuilt only when access points are unchanged and the last units call
                        // had also failed, so a stable failure does not trigger a rebuild every
                        // minute.
                        if(repstring.equals(strECAccessPoints)&& repstring2.equals("")) {
                            Log.d("Refreshing Icons ==", " false");
                            lastCloudAccessResponse = strECAccessPoints;
                        } else {

                            Log.d("Refreshing Icons ==", " true");
                            strECUnits = "";
                            lastUnitResponse = "";
                            lastCloudAccessResponse = strECAccessPoints;
                            getmyCloudSiteList();

                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization","Bearer "+msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }

        };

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

        jsonObjReq.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(jsonObjReq);
        }
    }

    /**
     * Legacy load: a single POST returns the full getUserDetails structure, which goes to the
     * adapter as is. Beacon setup is handled here instead of in compileECData.
     */
    private void getmyaccesslist() {

        // Unlike the cloud path, this call is not guarded. mBar is non-null here because
        // onCreateView has just created it.
        mBar.show();
        String url;

        if (msession.getURL().contains("https")) {
            url = msession.getURL() + "/easycode/";
        } else {
            url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }
        Log.d("FragBottomAccess", "URL for GetUserDetails = " + url);
        // Params go in the form body of the POST through getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, url + "getUserDetails" + ".php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        //dismiss Progress Bar
                        try {
                            mBar.dismiss();
                        } catch (Exception dismiss_err) {
                            // do nothing
                        } finally {
                            mBar = null;
                        }

                        String msitekey = "";

                        // A new list per response, so a failed parse leaves an empty or partial
                        // list that still reaches the adapter below.
                        mListLocation = new ArrayList<JSONObject>();
                        Boolean StartBeacon = false;

                        try {
                            // A not-logged-in reply stops the timer and starts logout. Parsing
                            // continues afterward, and the JSON parse that usually fails on such a
                            // body ends in the catch.
                            if(response.toLowerCase().contains("please first logged")) {
                                try {
                                    Log.d("FBottomAccess", "calling MainActivity postlogout");
                                    try {
                                        timerThread.interrupt();
                                        Log.d("FragBotAccess", "t interrupted");
                                    } catch (Exception err) {
                                    // do nothing
                                    }
                                    loggedout = true;
                                    ((Bottommainactivity) getActivity()).postlogout();
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }

                            // getUserDetails is required. If it is missing, the catch stops
                            // processing before config_array is read.
                            JSONObject json_deatil = new JSONObject(response);
                            JSONArray array_deatil = json_deatil.getJSONArray("getUserDetails");

                            Log.e("Accessdata", "" + array_deatil);

                            for (int k = 0; k < array_deatil.length(); k++) {
                                JSONObject jobj = array_deatil.getJSONObject(k);
                                mListLocation.add(jobj);

                                // Each site's key is read in turn, so msitekey ends as the last
                                // site's key. It is never null, because optString returns an empty
                                // string for a missing key.
                                msitekey = jobj.optString("site_key");
                                boolean siteHasBeacon = false;

                                if(jobj.has("storage_accesses")) {
                                    JSONArray arrAccess = jobj.getJSONArray("storage_accesses");

                                    for (int j=0; j < arrAccess.length(); j++) {
                                        JSONObject objAccess = arrAccess.getJSONObject(j);
                                        // Only the exact texts null and 0 count as no beacon. Any
                                        // other sample rate marks the site and the whole response
                                        // as having beacons.
                                        if (!(objAccess.optString("Beacon_Sample_Rate").equals("null")
                                                || objAccess.optString("Beacon_Sample_Rate").equals("0"))) {
                                            StartBeacon = true;
                                            siteHasBeacon = true;
                                        }
                                    }
                                }
                                // Only a site with beacon points stores its key, so the last
                                // such site's key is kept.
                                if(siteHasBeacon) {
                                    msession.setdevicestring(response);
                                    msession.setsitekey(msitekey);
                                }
                            }

                            // Each config entry resets the timer period to the same 1,140,000 ms.
                            // An empty array leaves the value set in onCreateView.
                            JSONArray str_config = json_deatil.getJSONArray("config_array");
                            for (int k = 0; k <str_config.length(); k++) {
                                JSONObject jobj = str_config.getJSONObject(k);

                                msession.settime("1140000");
                            }
                            Log.e("getmyaccesslist", "====" + msession.gettime());


                        } catch (Exception e) {
                            Log.e("getmyaccesslist err: ", e.getMessage());
                        }

                        // Beacons start even when the parse failed partway, if a beacon site was
                        // seen before the failure.
                        if (StartBeacon && msitekey != null) {
                            msession.setAutoLogout(false);
                            if (getActivity() != null) {
                                FirebaseCrashlytics.getInstance().log("FragBottomAccess getmyaccesslist calling startupbeacons.");
                                ((Bottommainactivity) getActivity()).startupBeacon();
                            }
                        }

                        // The list and message visibility are set from whatever rows were
                        // collected, even after a parse error.
                        if (mListLocation.size() == 0) {
                            TVmessage.setVisibility(View.VISIBLE);
                            lvaccess.setVisibility(View.GONE);
                        } else {
                            TVmessage.setVisibility(View.GONE);
                            lvaccess.setVisibility(View.VISIBLE);
                        }
                        // Stored as the raw body, so updatemyaccesslist can compare the next
                        // response with it text for text.
                        lastAccessResponse = response;

                        mAdapterNewLayout.updateList(mListLocation);
                        msession.set_locationchanges("no");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

                //dismiss Progress Bar
                try {
                    mBar.dismiss();
                } catch (Exception dismiss_err) {
                    // do nothing
                } finally {
                    mBar = null;
                }
            }
        }) {
            // current_user_time is the time captured in onCreateView, not the time of this
            // request.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", msession.getuserid());
                params.put("version", versionname);
                params.put("code_type", "android");
                params.put("session_key", msession.getsessionid());
                params.put("current_user_time", strcurrenttime);

                Log.e("paramaccess", "" + params.keySet());
                return params;
            }
        };
        // Volley calls retry only to ask for another try. Rethrowing sends every failure straight
        // to the error listener after at most one 50-second attempt.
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

        request.setRetryPolicy(policy);

        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Legacy 60-second refresh. It posts the same request as getmyaccesslist, but rebuilds the
     * list only when the body differs from lastAccessResponse in more than its CURTime values. It
     * never shows the spinner and never starts beacons.
     */
    private void updatemyaccesslist() {
        String url;

        if (msession.getURL().contains("https")) {
            url = msession.getURL() + "/easycode/";
        } else {
            url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }

        StringRequest request = new StringRequest(Request.Method.POST, url + "getUserDetails" + ".php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A not-logged-in reply starts logout. The comparison below still runs on
                        // that body.
                        if(response.toLowerCase().contains("please first logged")) {
                            try {
                                Log.d("FBottomAccess", "calling MainActivity postlogout");
                                try {
                                    timerThread.interrupt();
                                    Log.d("FragBotAccess", "t interrupted");
                                } catch (Exception err) {
                                    // do nothing
                                }
                                loggedout = true;
                                ((Bottommainactivity) getActivity()).postlogout();
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                        // The copy of the old body gets each CURTime segment replaced by the new
                        // one, so a change in server time alone does not count as a change.
                        StringBuffer buffer_version = new StringBuffer(lastAccessResponse);
                        int pos1 = 0, pos2 = 0;
                        String cur_user_time;

                        try {
                            // pos1 walks the new body and pos2 walks the old body in step. The nth
                            // CURTime segment in one replaces the nth in the other, each segment
                            // running up to the next comma.
                            while (pos1 != -1) {
                                pos1 = response.indexOf("CURTime", pos1);

                                if (pos1 != -1) {
                                    // A CURTime segment with no comma after it makes indexOf
                                    // return -1, and substring throws, which sends control to the
                                    // catch.
                                    cur_user_time = response.substring(pos1, response.indexOf(",", pos1));

                                    pos2 = lastAccessResponse.indexOf("CURTime", pos2);
                                    int MyMessage = lastAccessResponse.indexOf(",", pos2);
                                    // If the old body has fewer CURTime segments than the new one,
                                    // pos2 becomes -1 and replace throws. The empty buffer from
                                    // the catch then forces a rebuild.
                                    buffer_version = buffer_version.replace(pos2, MyMessage, cur_user_time);
                                    pos1 = pos1 + 7;
                                    pos2 = pos2 + 7;
                                }

                            }
                        } catch (Exception e) {
                            // An empty buffer never equals a non-empty response, so any failure
                            // while matching leads to a full rebuild.
                            buffer_version = new StringBuffer();
                        }

                        String TempString = buffer_version.toString();
                        // lastAccessResponse is updated below whenever the list is rebuilt.
                        if (TempString.equals(response)) {
                            Log.e("Refreshing Icons ==", " false");

                        } else {

                            Log.e("Refreshing Icons ==", " true");
                            // Rebuilds from the raw body in the same way as getmyaccesslist, but
                            // without the logout-on-parse or beacon handling.
                            mListLocation = new ArrayList<JSONObject>();

                            try {
                                JSONObject json_deatil = new JSONObject(response);
                                JSONArray array_deatil = json_deatil.getJSONArray("getUserDetails");

                                Log.e("Accessdata", "" + array_deatil);

                                for (int k = 0; k < array_deatil.length(); k++) {
                                    JSONObject jobj = array_deatil.getJSONObject(k);

                                    mListLocation.add(jobj);
                                }
                                JSONArray str_config = json_deatil.getJSONArray("config_array");
                                for (int k = 0; k <str_config.length(); k++) {
                                    JSONObject jobj = str_config.getJSONObject(k);
                                    msession.settime("1140000");
                                }
                                Log.e("updatemyaccesslist", "====" + msession.gettime());

                            } catch (Exception e) {
                                Log.e("updatemyaccesslisterr: ", e.getMessage());
                            }
                            // The list is shown first and then hidden again if no rows were
                            // parsed. The end result matches the size check in the other builders.
                            TVmessage.setVisibility(View.GONE);
                            lvaccess.setVisibility(View.VISIBLE);

                            if (mListLocation.size() == 0) {
                                TVmessage.setVisibility(View.VISIBLE);
                                lvaccess.setVisibility(View.GONE);
                            }

                            // Stored only when a rebuild happens. An unchanged reply keeps the
                            // older body, including its older CURTime values.
                            lastAccessResponse = response;
                            mAdapterNewLayout.updateList(mListLocation);
                            msession.set_locationchanges("no");
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                try {
                    if(mBar.isShowing()){
                        mBar.dismiss();
                    }
                } catch (Exception dismiss_err) {
                    // do nothing
                } finally {
                    mBar = null;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", msession.getuserid());
                params.put("version", versionname);
                params.put("code_type", "android");
                params.put("session_key", msession.getsessionid());
                params.put("current_user_time", strcurrenttime);

                Log.e("paramaccess", "" + params.keySet());

                return params;
            }
        };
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

        request.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Starts a new background thread for auto-logout. Each onCreateView starts one, and
     * onDestroyView interrupts it.
     */
    private void threadtimestart() {
        // periodic auto logout check
        Log.d("FragBotAccess","threadtimestart");
        // The thread only sleeps and checks flags. Logout itself is posted to the UI thread,
        // because postlogout works with the activity.
        timerThread = new Thread() {
            public void run() {
                try {
                    // The loop ends when loggedout is set, when the fragment loses its activity,
                    // or when an interrupt breaks the sleep.
                    while (!loggedout) {
                        // Reads the period again on every pass, so a change to the session time
                        // takes effect after the current sleep. With 1140000 the check runs every
                        // 19 minutes.
                        Thread.sleep(Integer.parseInt(msession.gettime()));

                        // Detached fragment: the thread exits without logging out.
                        if (getActivity() == null) {
                            break;
                        }

                        // Logout happens only when the session allows it. Starting beacons turns
                        // this off, so the loop keeps sleeping and never logs out while they run.
                        if(msession.getAutoLogout()) {
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again on the UI thread, because another path may
                                        // have logged out between posting and running.
                                        if (loggedout) {
                                            return;
                                        }

                                        try {
                                            Log.e("FBottomAccess", "calling MainActivity postlogout");
                                            try {
                                                // Interrupting this thread from the UI thread ends
                                                // its current or next sleep, so the loop stops after
                                                // this logout.
                                                timerThread.interrupt();
                                                Log.d("FragBotAccess", "t interrupted");
                                            } catch (Exception err) {
                                                // do nothing
                                            }
                                            loggedout = true;
                                            ((Bottommainactivity) getActivity()).postlogout();
                                        } catch (Exception e) {
                                            // do nothing
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag after the catch cleared it. The thread then
                    // ends.
                    Thread.currentThread().interrupt();
                }

            }
        };
        timerThread.start();
    }

    /**
     * Stops the timer and dismisses the spinner, but only when a time value is stored in the
     * session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragBotAccess", "OnDestroy");
        // Checks msession for null first, because onDestroy can run without onCreateView having
        // created the session reference.
        if ((msession != null)
                && (!msession.gettime().equals(""))) {
            if (timerThread != null) {
                timerThread.interrupt();
            }
            if (null != mBar) {
                try {
                    mBar.dismiss();

                } catch (Exception dismiss_err) {
                    // do nothing
                } finally {
                    mBar = null;
                }
            }
        }
    }

    /**
     * Interrupts the timer whenever the session has a time value, so a rebuilt view does not leave
     * the old thread running beside the new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.e("onDestroyView", "==+onDestroyView()" + msession.gettime());
        if (!msession.gettime().equals("")) {

            if (timerThread != null) {
                timerThread.interrupt();
            }
        }

    }

    /**
     * Fetches a client-credentials token, stores it with its lifetime and issue time, and then
     * runs the pending action. A failure ends the flow with a toast, and the action does not run.
     */
    private void getECToken(final String strAction) {

        String url = msession.getURL() + "/v2/authtoken" ;

        StringRequest strRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //dismiss Progress Bar
                        try {
                            mBar.dismiss();
                        } catch (Exception dismiss_err) {
                            // do nothing
                        } finally {
                            // For the initial load the spinner is kept, because
                            // getmyCloudaccesslist shows the same object again right after this
                            // callback.
                            if (!strAction.equals("getmyCloudaccesslist")) {
                                mBar = null;
                            }
                        }

                        JSONObject json_resp = null;
                        long expiresIn;

                        try {
                            // expires_in must be present and numeric. Otherwise the token is not
                            // stored and the pending action is dropped.
                            json_resp = new JSONObject(response);
                            expiresIn = json_resp.getLong("expires_in");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // optString stores an empty token if access_token is missing. The action
                        // still runs with it.
                        msession.setECToken(json_resp.optString("access_token"));
                        msession.setECTokenTimeOut(expiresIn);
                        // The issue time in epoch milliseconds, together with expires_in, is what
                        // MyApplication's expiry check can compare against.
                        final long currentTime = new Date().getTime();
                        msession.setECTokenDateTime(currentTime);
                        Log.d(getClass().getName(), "Token Returned");
                        // The names match the cases in checkECtoken. The refresh name runs the
                        // update chain and the load name runs the initial chain.
                        switch (strAction) {
                            case "updatemyCloudaccesslist":
                                updatemyCloudaccesslist();
                                break;
                            case "getmyCloudaccesslist":
                                getmyCloudaccesslist();
                                break;
                        }

                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // dismiss Progress Bar
                        try {
                            mBar.dismiss();
                        } catch (Exception dismiss_err) {
                            // do nothing
                        } finally {
                            mBar = null;
                        }

                        // An HTTP error from the token call shows the generic message, and the
                        // pending action is not run.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext, "Failed to retrieve access list.  Try logging out and back in again."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception je) {
                                je.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet)
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server."
                                        , Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams(){
                // Form fields for the token grant. The user's credentials go in one Base64 field
                // built by getUserCredentials.
                Map<String, String> params = new HashMap<String, String>();
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                params.put("ecuser_credentials",getUserCredentials(msession.getemail(), msession.getpassword()));

                //returning parameters
                Log.d("getECToken",""+params.keySet());
                return params;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The Basic authorization value comes from MyApplication, separate from the user
                // credentials in the body.
                headers.put("Authorization", "Basic " + getApiAccessString());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }

        };
        // The same 30-second policy as the cloud list calls: four attempts at most, with the
        // timeout doubling each time.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strRequest.setRetryPolicy(policy);
        // Adding request to request queue
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(strRequest);
        }
    }

    /**
     * Returns the application-wide access string used in the token request's Basic header.
     */
    private String getApiAccessString() {
        return MyApplication.getInstance().getApiAccessString();
    }

    /**
     * Joins the prefix ecslc, the email and the password with colons, then Base64-encodes the
     * UTF-8 bytes. Neither email nor password is escaped, so a colon inside them stays in the
     * joined text.
     */
    private String getUserCredentials(String strUsername, String strPassword) {

        String encoded = "";

        // Part 1: The credential prefix
        encoded = "ecslc";
        // Part 2: Should be separated by a colon :
        encoded += ":";
        // Part 3: User email address
        encoded += strUsername;
        // Part 4: Users password
        encoded += ":";
        encoded += strPassword;
        // Base64.DEFAULT adds line breaks, including a trailing newline, so the encoded value ends
        // with one.
        return Base64.encodeToString(encoded.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);

    }

    /**
     * Starts the beat check once fine location is granted. Until then, or if the check throws, for
     * example with no activity, it retries every 10 seconds.
     */
    private Runnable beatRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isBluetoothReady = false;
            try {
                // Zero is PackageManager.PERMISSION_GRANTED, so this is true only when fine
                // location is already granted.
                isBluetoothReady
                        = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == 0);
                if(isBluetoothReady) {
                    Log.d("beatRunnable", "Starting beat check");
                    MyApplication.getInstance().startBeatCheck(msession.getbeatuserid());
                    return;
                }
            } catch (Exception err) {
                // do nothing
            }

            Log.d("beatRunnable", "Bluetooth permissions not yet active.  Restarting runnable.");
            // Reposted only on failure. After a successful start the runnable stops, and onResume
            // runs it again on the next resume.
            beatCheck.postDelayed(beatRunnable, 10000);
        }
    };

    /**
     * Asks the adapter to recheck locations for the visible list every 10 seconds. onPause cancels
     * it and onResume starts it again.
     */
    private Runnable gpsRunnable = new Runnable() {
        public void run() {
            Log.d("gpsRunnable","activated");
            mAdapterNewLayout.refreshLocationCheck(lvaccess);
            gpsUpdate.postDelayed(gpsRunnable, 10000);
        }
    };

    /**
     * False until iconRunnable runs once. After that it stays true for the life of the fragment.
     */
    private boolean icRunnableFirstTime = false;
    private Runnable iconRunnable = new Runnable() {
        public void run() {
            // The first run only schedules the next one, because onCreateView has just started the
            // initial load. On later resumes the flag is already true, so a refresh runs at once.
            if(icRunnableFirstTime) {
                Log.d("iconRunnable", "activated");
                if(msession.getCloudEC()) {
                    checkECtoken("updatemyCloudaccesslist");
                } else {
                    updatemyaccesslist();
                }
            }
            icRunnableFirstTime = true;
            // Reschedules itself every 60 seconds whether or not a refresh ran. Only onPause
            // removes it.
            iconStatusUpdate.postDelayed(iconRunnable, (60000L));

        }
    };

}
