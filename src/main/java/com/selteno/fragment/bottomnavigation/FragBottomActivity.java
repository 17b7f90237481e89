/*
 * A screen that lists user activity in one of two modes, chosen by the session's cloud flag. In
 * cloud mode it checks the cached bearer token, fetches a new one if needed, then loads the site
 * list and then the event list, which it joins into the row objects the list adapter expects. In
 * the other mode it posts the user and session to a server script and shows the returned rows as
 * they are. A background thread, started when the view is built, polls the session at a set
 * interval and logs the user out on the UI thread when auto-logout is on. The dialog, adapter and
 * site list are fields shared by the request callbacks, which may finish in any order with the
 * lifecycle.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.adapter.MyActivityListAdapter;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by Bottommainactivity, whose title bar views and navigation methods it drives
 * directly, so hosting it anywhere else fails at the casts.
 */
public class FragBottomActivity extends Fragment implements View.OnClickListener {
    private AppSession msession;
    /**
     * Spinner shown while a request runs; callbacks set it to null after dismissing it, so later
     * steps either rebuild it or wrap its use in try blocks.
     */
    private ProgressDialog mBar;

    private ListView lvactivity;
    private MyActivityListAdapter mAdapter;
    /**
     * Rows from the latest successful response; replaced by a new list on each response, not
     * appended to.
     */
    private ArrayList<JSONObject> mListLocation;
    /**
     * Sent as the version parameter to the server scripts; stays empty if the package lookup
     * fails.
     */
    private String versionname = "";
    /**
     * Auto-logout polling thread, interrupted on item click and when the view or fragment is
     * destroyed.
     */
    private Thread t;
    private TextView TVnoActivity;
    /**
     * Context captured in onAttach and used for cloud error toasts.
     */
    private Context mContext;
    /**
     * Raw JSON text of the site list, stored by getmyCloudSiteList and parsed again for each event
     * response, so the event request must only start after it is set.
     */
    private String strECSites;


    public FragBottomActivity() {
        // Required empty public constructor
    }

    public static FragBottomActivity newInstance() {
        return new FragBottomActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the dialog and title bar, starts the polling thread, reads the app version, attaches
     * an empty adapter, then starts the load chain that fits the session mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_activity, container, false);

        msession = AppSession.getInstance(getActivity());
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.strActivity);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.VISIBLE);

        // Each pass sleeps for the session's interval in milliseconds, so a value that does not
        // parse as an int throws NumberFormatException and ends the thread. With auto-logout on, a
        // logout is posted after every interval until the thread is interrupted.
        t = new Thread() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(Integer.parseInt(msession.gettime()));
                        Activity activity = getActivity();
                        // A null activity means the fragment has been detached, so the loop stops
                        // without touching the UI.
                        if (activity == null)
                            break;
                        if (msession.getAutoLogout()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because the fragment may have
                                    // detached between posting and running.
                                    if (getActivity() != null)
                                        postlogout();
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    // Sets the interrupt flag again, since catching InterruptedException clears
                    // it.
                    Thread.currentThread().interrupt();
                }
            }
        };
        t.start();

        PackageInfo pInfo;
        try {
            // The version name comes from the installed package; on lookup failure the trace is
            // printed and versionname keeps its empty default.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionname = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int_find_view_by_ID(view);
        mAdapter = new MyActivityListAdapter(getActivity(), new ArrayList<JSONObject>());
        lvactivity.setAdapter(mAdapter);

        // Without a connection only a toast is shown, and the list stays empty with no retry.
        if (Internet.getInstance().internetConnectivity(getActivity()))
        {
            if(msession.getCloudEC()) {
                checkECtoken();
            } else
                getmyactivitylist();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        return view;

    }

    /**
     * Starts the cloud load chain: an expired token is refreshed first and getECToken then goes on
     * to the site list, while a valid token goes straight to the site list.
     */
    private void checkECtoken() {
        if(MyApplication.getInstance().checkECTokenExpire())
        {
            getECToken();
        }else{
            getmyCloudSiteList();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so error toasts in request callbacks have a context apart from getActivity.
        mContext = context;
    }

    public void onStart() {
        super.onStart();
        // Registers the host activity with the application object each time the fragment becomes
        // visible.
        MyApplication.getInstance().setCurrentActivity(getActivity());
    }



    @Override
    public void onClick(View view) {

    }

    /**
     * Binds the list and empty-state views and sets the row click handler.
     */
    private void int_find_view_by_ID(View view) {
        lvactivity = (ListView) view.findViewById(R.id.lvactivity);
        TVnoActivity = (TextView) view.findViewById(R.id.TVnoActivity);
        lvactivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any row tap stops the auto-logout thread before leaving this screen, and it is
                // not restarted until the view is built again.
                if (t != null)
                    t.interrupt();
                // Reads the row straight from the adapter's dataList, so position i must match the
                // list last passed to updateList.
                JSONObject objects = mAdapter.dataList.get(i);

                // Only server-script rows are handled; in cloud mode activity_type_action holds
                // the device name, and tapping a row does nothing.
                if(!msession.getCloudEC()) {
                    String activity_type_action = objects.optString("activity_type_action");
                    Log.e("activity_type_action", "" + activity_type_action);
                    // Rows of type events open screen 16; alarm and every other type open screen
                    // 1, and each one gets the full row JSON as a string under the data key.
                    if (activity_type_action.equals("events")) {

                        Bundle data = new Bundle();
                        data.putString("data", objects.toString());
                        ((Bottommainactivity) getActivity()).displayScreen(16, data);
                    } else if (activity_type_action.equals("alarm")) {
                        Bundle data = new Bundle();
                        data.putString("data", objects.toString());
                        ((Bottommainactivity) getActivity()).displayScreen(1, data);
                    } else {
                        Bundle data = new Bundle();
                        data.putString("data", objects.toString());
                        ((Bottommainactivity) getActivity()).displayScreen(1, data);
                    }
                }

            }
        });
    }

    /**
     * GETs the cloud site list with the cached bearer token. Success stores the body and chains to
     * the event request; failure ends the chain with a toast for a server reply, no connection or
     * a timeout, and no toast for other errors.
     */
    private void getmyCloudSiteList() {
        String url = "";
        url = msession.getURL() + "/v2/ecsites";

        StringRequest putRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is stored without being parsed; a malformed body only fails
                        // later when getmyactivitylistcloud parses it.
                        strECSites = response;
                        getmyactivitylistcloud();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        }
                        finally {
                            // Cleared even if dismiss threw, so getmyactivitylistcloud builds a
                            // new dialog.
                            mBar = null;
                        }
                        // Any error that carries a server body gets the same advice to log in
                        // again, whatever the status code.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError er = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext, "Failed to retrieve site list.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The same token is used for the events request, so both rely on what checkECtoken
                // left in the session.
                headers.put("Authorization", "Bearer " + msession.getECToken());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }
        };
        // Volley's default policy with a 30 s first timeout, 3 retries and multiplier 1.0, so each
        // retry doubles the timeout: 30, 60, 120 and then 240 s.
        putRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        // Skipped when detached, which silently ends the chain with no dialog or toast.
        if(getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(putRequest);
    }

    /**
     * Shows the spinner, GETs the cloud events and maps each one into the row fields the adapter
     * uses for server-script rows, taking site details from strECSites.
     */
    private void getmyactivitylistcloud() {
        try {
            // The dialog may have been nulled by an earlier callback, so it is rebuilt here; show
            // errors are swallowed so the request still goes out.
            if (mBar == null) {
                mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
                mBar.setCancelable(false);
                mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            mBar.show();
        } catch (Exception e) {

        }
        String url = "";
        url = msession.getURL() + "/v2/ecevents";

        StringRequest putRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        }
                        finally {
                            mBar = null;
                        }
                        // A fresh list, so an empty or failed response clears the rows shown
                        // before.
                        mListLocation = new ArrayList<JSONObject>();
                        try {
                            JSONArray eventsArr = new JSONArray(response);
                            // Parsed once per response; if it is null or not a JSON array the
                            // outer catch shows the empty state for the whole list.
                            JSONArray sitesArr = new JSONArray(strECSites);
                            for(int j=0; j<eventsArr.length(); j++)
                            {
                                // A missing field or bad date in one event only drops that event;
                                // the others still appear.
                                try {
                                JSONObject obj = new JSONObject();
                                JSONObject jobj = eventsArr.getJSONObject(j);
                                obj.put("gate_name", jobj.getString("DeviceName"));
                                obj.put("action_logo", jobj.getString("EventGroup"));

                                // EventDateLocal must start with year-month-day, a T and
                                // hours:minutes:seconds; it is split into a date part and a
                                // 12-hour time part, and the formats use the device's default
                                // locale and time zone.
                                SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                // For example a time of 14:05:00 becomes 02:05 PM, stored as
                                // creat_time.
                                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                                String tempDateTime = jobj.getString("EventDateLocal");
                                Date fullDate = fullDateFormat.parse(tempDateTime);
                                String tempDate = dateFormat.format(fullDate);
                                String tempTime = timeFormat.format(fullDate);
                                obj.put("creat_date", tempDate);
                                obj.put("creat_time", tempTime);
                                obj.put("activity_id", jobj.getString("EventName"));
                                obj.put("activity_type_action", jobj.getString("DeviceName"));
                                obj.put("date_time", tempDateTime);
                                obj.put("activity_date", tempDate);
                                obj.put("site_id", jobj.getString("SiteCode"));

                                // attach the matching site's details to the event
                                String siteCode = jobj.getString("SiteCode");
                                // Every site is scanned with no break, so with duplicate site
                                // codes the last match wins; with no match the site fields are
                                // just not added to the row.
                                for(int k=0; k<sitesArr.length(); k++)
                                {
                                    JSONObject tempobj = sitesArr.getJSONObject(k);
                                    if(tempobj.getString("SiteCode").equals(siteCode))
                                    {
                                        obj.put("site_name", tempobj.getString("Name"));
                                        obj.put("site_description", tempobj.getString("Name"));
                                        obj.put("street_address", tempobj.getString("Address"));
                                        obj.put("city", "");
                                        obj.put("state", "");
                                        obj.put("zip", "");
                                        obj.put("office_phone", tempobj.getString("PhoneNumber"));
                                        obj.put("web_address", tempobj.getString("WebsiteURL"));
                                    }
                                }
                                String tempUserName = jobj.getString("UserName");
                                // Splits on the first space only: a user name of first middle last
                                // gives first_name first and last_name middle last, and a single
                                // word gives an empty last_name.
                                String[] parts = tempUserName.split(" ", 2);
                                obj.put("first_name", parts[0]);
                                obj.put("last_name", parts.length > 1 ? parts[1] : "");
                                obj.put("activity_group", jobj.getString("EventGroup"));
                                obj.put("activity_type", jobj.getString("EventType"));
                                obj.put("action", jobj.getString("Title"));
                                obj.put("action_unit", jobj.getString("UnitName"));

                                mListLocation.add(obj);
                                } catch (Exception e) {
                                    Log.e("getmyactivitylistcloud", "Skipping event: " + e.getMessage());
                                }
                            }
                            // The adapter gets the new list even when it is empty, so stale rows
                            // never stay on screen.
                            mAdapter.updateList(mListLocation);
                            if (mListLocation.size() > 0) {
                                TVnoActivity.setVisibility(View.GONE);
                                lvactivity.setVisibility(View.VISIBLE);
                            }
                            else {
                                TVnoActivity.setVisibility(View.VISIBLE);
                                lvactivity.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Reached when either array fails to parse; the list is hidden and the
                            // empty-state text shown.
                            Log.e("getmyactivitylistcloud", "Error: " + e.getMessage());
                            TVnoActivity.setVisibility(View.VISIBLE);
                            lvactivity.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        }
                        finally {
                            mBar = null;
                        }
                        // As with the site list, any server body gets the same log-in-again toast;
                        // errors of other types show nothing.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError er = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext, "Failed to retrieve access list.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + msession.getECToken());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }
        };
        putRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        if(getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(putRequest);
    }

    //web calling for showing activity list
    private void getmyactivitylist() {
        // Uses the dialog built in onCreateView; this path runs once from there, before any
        // callback has nulled it.
        mBar.show();
        String url = "";
        if (msession.getURL().contains("https"))
            url = msession.getURL() + "/easycode/";
        else
            url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";

        // Form-encoded POST whose body comes from getParams, filled from the session when Volley
        // builds the request.
        StringRequest putRequest = new StringRequest(com.android.volley.Request.Method.POST, url + "userActivity.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        }
                        finally {
                            mBar = null;
                        }
                        mListLocation = new ArrayList<JSONObject>();
                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.e("activityresponse=", "" + obj);
                                // The server must return an object with a userActivity array; a
                                // missing key or bad JSON lands in the catch and shows the empty
                                // state.
                                JSONArray arr = obj.getJSONArray("userActivity");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject objects = arr.getJSONObject(i);
                                    mListLocation.add(objects);
                                }
                                mAdapter.updateList(mListLocation);
                                if (mListLocation.size() > 0) {
                                    TVnoActivity.setVisibility(View.GONE);
                                    lvactivity.setVisibility(View.VISIBLE);
                                }
                                else {
                                    TVnoActivity.setVisibility(View.VISIBLE);
                                    lvactivity.setVisibility(View.GONE);
                                }
                        } catch (Exception e) {
                            // Empty state for parse failures; network errors go to the error
                            // listener, which only dismisses the dialog and leaves earlier rows on
                            // screen.
                            TVnoActivity.setVisibility(View.VISIBLE);
                            lvactivity.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        }
                        finally {
                            mBar = null;
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // User id, session key, app version and platform tag identify the caller to the
                // server script.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", msession.getuserid());
                params.put("version", versionname);
                params.put("code_type", "android");
                params.put("session_key", msession.getsessionid());
                Log.e("paramactivity", "" + params.keySet());
                return params;
            }
        };
        // The 50 s timeout applies to one attempt only; retry rethrows the error, so Volley stops
        // after the first failure despite the large retry count.
        putRequest.setRetryPolicy(new RetryPolicy() {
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
        if(getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(putRequest);
    }

    /**
     * The dialog is only cleared when the thread exists, which is always the case once
     * onCreateView has run.
     */
    public void onDestroy() {

        super.onDestroy();
        if (t != null) {
            t.interrupt();
            try {
                // isShowing throws if mBar was already nulled by a callback, and the catch absorbs
                // that.
                if (mBar.isShowing())
                    mBar.dismiss();
            } catch (Exception e) {
            }
            finally {
                mBar = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The thread is interrupted here as well as in onDestroy, so polling stops once the view
        // is gone even if the fragment instance stays.
        super.onDestroyView();
        Log.e("onDestroyView", "==+onDestroyView()");
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Posts the logout script with the session fields; only a reply with flag equal to 1 clears
     * the login state and returns to MainActivity.
     */
    private void postlogout() {
        Log.e("BottomAct", "calling postlogout");
        // A new dialog every time, replacing any one still referenced by mBar.
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mBar.show();
        String url = "";
        if (msession.getURL().contains("https"))
            url = msession.getURL() + "/easycode/";
        else
            url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";

        StringRequest putRequest = new StringRequest(com.android.volley.Request.Method.POST, url + "logout.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        }
                        finally {
                            mBar = null;
                        }
                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.e("objects", "" + obj);
                            // Any other flag, or no flag, leaves the user logged in with no
                            // message; JSON errors are only logged.
                            if (obj.has("flag") && obj.getInt("flag") == 1) {
                                msession.setlogin("");
                                msession.setuserid("");
                                ((Bottommainactivity) getActivity()).stopBeacon();
                                ((Bottommainactivity) getActivity()).clearBackStack();
                                // The beacon is stopped and the back stack cleared first so the
                                // new MainActivity does not leave screens of this session behind;
                                // finishing the host then ends the bottom navigation activity.
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            Log.d("postlogout", "Error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        }
                        finally {
                            mBar = null;
                        }
                        // A server error body is parsed as JSON but its content is not used; only
                        // a missing connection shows a toast.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError er = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject errorjObj = new JSONObject(er.getMessage());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", msession.getuserid());
                params.put("version", versionname);
                params.put("code_type", "android");
                params.put("session_key", msession.getsessionid());
                Log.e("paramlogoutsuccess", "" + params.keySet());
                return params;
            }
        };
        // Same single-attempt policy as the activity list request: 50 s timeout and no retries.
        putRequest.setRetryPolicy(new RetryPolicy() {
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
        if(getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(putRequest);
    }

    /**
     * POSTs for a cloud token using client credentials; on success the token, its lifetime and the
     * fetch time in milliseconds are saved and the site list request follows.
     */
    private void getECToken() {
        String url = "";
        url = msession.getURL() + "/v2/authtoken";

        StringRequest putRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject mainObject = null;
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        }
                        finally {
                            mBar = null;
                        }
                        try {
                            mainObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An unparsable body ends the chain here with no toast and no list, and
                        // the old token stays in the session.
                        if (mainObject == null)
                            return;
                        msession.setECToken(mainObject.optString("access_token"));// save the current token
                        msession.setECTokenTimeOut(mainObject.optLong("expires_in"));// seconds before the token expires
                        // Wall-clock time of the fetch, saved beside the lifetime so the token's
                        // age can be measured later.
                        long date = new java.util.Date().getTime();
                        msession.setECTokenDateTime(date);
                        Log.d(this.getClass().getName(), "Token Returned");
                        getmyCloudSiteList();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        }
                        finally {
                            mBar = null;
                        }
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError er = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext, "Failed to retrieve site list.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                // The user's email and password from the session, packed and encoded by
                // getUserCredentials.
                params.put("ecuser_credentials", getUserCredentials(msession.getemail(), msession.getpassword()));
                Log.e("getECToken", "" + params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Basic auth with the application-level access string, separate from the per-user
                // credentials in the body.
                headers.put("Authorization", "Basic " + getApiAccessString());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }
        };
        putRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        if(getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(putRequest);
    }

    /**
     * Delegates to the application object so every request uses the same value.
     */
    private String getApiAccessString() {
        String apiString = MyApplication.getInstance().getApiAccessString();
        return apiString;
    }

    /**
     * Joins a fixed prefix, email and password with colons and Base64-encodes the UTF-8 bytes; an
     * email or password holding a colon makes the fields ambiguous to split.
     */
    private String getUserCredentials(String email, String password) {

        Charset UTF8 = Charset.forName("UTF-8");
        String sec_cred = "ecslc:" + email + ":" + password;
        // Base64.DEFAULT wraps output at 76 characters and ends it with a newline, so long
        // credentials produce several lines in the form value.
        String encodedstring = Base64.encodeToString(sec_cred.getBytes(UTF8), Base64.DEFAULT);
        return encodedstring;
    }

}
