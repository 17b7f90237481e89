/*
 * Shows one day's activity at a site: a header with the site name, date, address and logo above a
 * list of entries taken from a server reply. onCreateView sets up the host's toolbar, starts a
 * thread that watches the session's auto-logout flag and parses the "data" argument into
 * bundleobj. Then, if the device is online, it takes one of two paths. In cloud mode, checkECtoken
 * either reuses the stored token or calls getECToken, whose success stores a new token and then
 * calls getmyactivitylistdetailcloud. Otherwise getmyactivitylistdetail posts the user, date and
 * site and fills the header and list from the reply. Every request callback shares the progress
 * dialog mBar, dismissing it and then setting it to null, and the poller and UI thread share the
 * loggedout flag.
 */
package com.selteno.fragment.bottomnavigation;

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
import android.widget.ImageView;
import android.widget.ListView;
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
import com.selteno.adapter.MyAcitvityListAdapterDetailNew;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragBottomActivityDetail extends Fragment implements View.OnClickListener {

    private ListView lvactivitydetail;
    private TextView TVactivitytitle, TVactivitydate, TVactivityaddress;
    private ImageView IVactivitylogo;
    private ProgressDialog mBar;
    private AppSession msession;
    private String versionname = "";
    private MyAcitvityListAdapterDetailNew mAdapter;
    /**
     * Built again from scratch on each successful legacy response, so entries from an earlier load
     * never pile up.
     */
    private ArrayList<JSONObject> mListLocation;
    /**
     * Parsed from the "data" argument. The legacy request reads activity_date and site_id from it,
     * so it must be set before that request builds its body.
     */
    private JSONObject bundleobj;
    /**
     * Set to true only on the UI thread when auto logout fires. Both the poller loop and the
     * posted runnable check it, so postlogout runs at most once per fragment instance.
     */
    private Boolean loggedout = false;
    /**
     * Kept from onAttach for the toasts shown by the request error listeners.
     */
    private Context mContext;
    /**
     * The auto-logout poller. It is interrupted from the posted logout runnable, onDestroyView and
     * onDestroy.
     */
    private Thread t;

    /**
     * No arguments are set here, so unless the caller adds a "data" argument, bundleobj stays
     * null.
     */
    public static FragBottomActivityDetail newInstance() {
        FragBottomActivityDetail fragment = new FragBottomActivityDetail();
        return fragment;
    }

    public FragBottomActivityDetail() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_activitydetail, container, false);
        // The session supplies the poll interval, the auto-logout and cloud-mode flags, the URL,
        // the token and the user fields read below.
        msession = AppSession.getInstance(getActivity());

        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.strActivity_Details);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.VISIBLE);


        // Not cancelable, so the user can't dismiss the spinner. Only the request callbacks and
        // onDestroy close it.
        mBar = new ProgressDialog(getActivity(),R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // background thread that polls for the auto-logout flag
        t = new Thread() {

            @Override
            public void run() {
                try {
                    // Each pass sleeps for the session's interval, a string parsed as
                    // milliseconds, and then checks the flag. The loop ends when loggedout turns
                    // true or when the sleep is interrupted.
                    while (!loggedout) {
                        Thread.sleep(Integer.parseInt(msession.gettime()));
                        final Bottommainactivity activity = (Bottommainactivity) getActivity();
                        // A detached fragment has no activity, so the thread stops instead of
                        // posting to it.
                        if (activity == null) {
                            return;
                        }
                        if (msession.getAutoLogout()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The poller can queue several runnables before the first one
                                    // runs. This check turns every later one into a no-op.
                                    if (loggedout) {
                                        return;
                                    }

                                    try {
                                        // Interrupting the poller wakes it from sleep with an
                                        // InterruptedException, which ends its loop.
                                        t.interrupt();
                                        Log.d("FBottomActDet", "t interrupted");

                                    }
                                    catch (Exception e)
                                    {

                                    }
                                    loggedout = true;

                                    Log.e("FBottomActDet", "calling MainActivity postlogout");
                                    activity.postlogout();
                                }
                            });
                        }
                    }

                } catch (InterruptedException e) {
                    // Restores the interrupt status that the exception cleared. The run method
                    // then returns and the thread ends.
                    Thread.currentThread().interrupt();

                }
            }
        };
        t.start();

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // This version name is sent as the "version" parameter of the legacy request.
            versionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int_find_view_by_ID(view);

        Bundle bundle = getArguments();
        if (bundle != null) {

            // Without a "data" key, or when its JSON fails to parse, bundleobj stays null.
            if (bundle.containsKey("data")) {

                try {
                    bundleobj = new JSONObject(bundle.getString("data"));
                } catch (JSONException e) {
                    Log.d("onCreateView", "Error: " + e.getMessage());
                }
            }
        }

        // The adapter starts empty and is filled later by updateList, so the list shows nothing
        // until the legacy response arrives.
        mAdapter = new MyAcitvityListAdapterDetailNew(getActivity(),new ArrayList<>());
        lvactivitydetail.setAdapter(mAdapter);

        // When offline, only a toast is shown. No request is made and nothing retries later.
        if (Internet.getInstance().internetConnectivity(getActivity())) {
            if(msession.getCloudEC())
            {
                checkECtoken();
            }
            else
            {
                getmyactivitylistdetail();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void checkECtoken()
    {
        // checkECTokenExpire returning true means a new token must be fetched first. getECToken
        // then calls the events request from its success callback.
        if(MyApplication.getInstance().checkECTokenExpire())
        {
            getECToken();
        }
        else
        {
            getmyactivitylistdetailcloud();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext=context;
    }

    @Override
    public void onClick(View v) {

    }

    private void int_find_view_by_ID(View view) {

        // The address and date use the regular font and the title uses the black weight, each
        // loaded from the app's assets.
        TVactivitytitle = (TextView) view.findViewById(R.id.TVactivitytitle);
        TVactivityaddress = (TextView) view.findViewById(R.id.TVactivityaddress);
        TVactivitydate = (TextView) view.findViewById(R.id.TVactivitydate);

        Typeface TVactivitydetaillocationtypeFace = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVactivityaddress.setTypeface(TVactivitydetaillocationtypeFace);
        TVactivitydate.setTypeface(TVactivitydetaillocationtypeFace);

        Typeface TVactivitydetailnametypeFace = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Black.ttf");
        TVactivitytitle.setTypeface(TVactivitydetailnametypeFace);

        lvactivitydetail = (ListView) view.findViewById(R.id.lvactivitydetail);
        IVactivitylogo = (ImageView) view.findViewById(R.id.IVactivitylogo);
    }

    private void getmyactivitylistdetailcloud()
    {
        try {
            // The catch covers a dialog that an earlier callback already set to null, as happens
            // when getECToken's response calls this method.
            mBar.show();
        } catch (Exception e) {
        }

        String
                url = cloudURL("/v2/ecevents");

        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }

                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            mBar.dismiss();
                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }

                        // A response body comes first: any error carrying one, of whatever type,
                        // shows the access list message. Errors without a body that are neither
                        // no-connection nor timeout show nothing.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            new VolleyError(new String(error.networkResponse.data));
                            try {
                                // These toasts use mContext from onAttach, and each try prints any
                                // failure instead of letting it escape the callback.
                                Toast.makeText(mContext,"Failed to retrieve access list.  Try logging out and back in again.",Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext,getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the token last stored by getECToken. checkECtoken decides beforehand
                // whether that token is still usable.
                params.put("Authorization", "Bearer "+msession.getECToken());

                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }

        };

        // Volley's default policy with these values starts at 30 s, allows 3 retries and grows
        // each timeout by the backoff multiplier, so the attempts wait 30, 60, 120 and 240 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        if(getActivity()!=null){
            // Requests are queued only while the fragment is attached to an activity.
            MyApplication.getInstance().getRequestQueue().add(postRequest);
        }
    }


    //getting response from the webservice for the Detail page using userOnedayActivity API
    private void getmyactivitylistdetail() {

        // Unlike the cloud path, this call has no try around it.
        mBar.show();

        String url;
        url = cloudURL("/easycode/");

        // The endpoint name is appended to the cloud base, which ends in /easycode/.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url + "userOnedayActivity.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            mBar.dismiss();
                        } catch (Exception e) {

                        } finally {
                            // Cleared after dismissal. Later dismiss calls on the null field
                            // throw, and their empty catches swallow that.
                            mBar = null;
                        }

                        mListLocation = new ArrayList<>();
                        try {

                            JSONObject isLoggedInResonseObj = new JSONObject(response);


                            JSONObject useractivity = isLoggedInResonseObj.getJSONObject("useractivity");

                            Log.e("activitydetailresponse=", "" + useractivity);

                            // Absent fields become empty strings. For example, street "1 Main St",
                            // city "Springfield", state "IL" and zip "62701" give "1 Main St ,
                            // Springfield , IL , 62701".
                            String address = useractivity.optString("street_address") + " , " + useractivity.optString("city") + " , " + useractivity.optString("state") + " , " + useractivity.optString("zip");
                            TVactivitytitle.setText(useractivity.optString("site_name"));
                            String dateres = useractivity.optString("show_day");
                            // For show_day "2016-09-20" the conversion gives "September 2016 20".
                            // The split yields ["September", "2016", "20"], and reordering shows
                            // "September 20 2016".
                            String date = dateMonthConversion(dateres);
                            // An unparseable show_day converts to an empty string. Its split has a
                            // single element, so indexing [2] throws and the catch below skips
                            // every field after the title.
                            String[] date1 = date.split(" ");
                            TVactivitydate.setText(date1[0] + " " + date1[2] + " " + date1[1]);
                            TVactivityaddress.setText(address);
                            // Spaces are percent-encoded so the logo URL can load. On failure
                            // Picasso shows the app icon instead.
                            String eventlogouri = useractivity.optString("site_logo").replaceAll(" ", "%20");
                            Picasso.with(getActivity()).load(eventlogouri).error(R.mipmap.appiconnew).into(IVactivitylogo);

                            JSONArray mylocationlist = useractivity.getJSONArray("onedayactivity");

                            // Copies each entry of onedayactivity in server order. An empty array
                            // clears the list.
                            for (int i = 0; i < mylocationlist.length(); i++) {

                                JSONObject mylocationobj = mylocationlist.getJSONObject(i);

                                mListLocation.add(mylocationobj);
                            }

                            mAdapter.updateList(mListLocation);

                        } catch (Exception e) {
                            // Any failure, such as a missing useractivity or onedayactivity key,
                            // abandons the remaining steps. The message is logged only when it is
                            // non-null.
                            if (e.getMessage() != null) {
                                Log.d("Error: ", e.getMessage());
                            }
                        }

                    }

                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Only the stack trace is logged here. The user sees no message, and the
                        // header and list keep their previous content.
                        error.printStackTrace();
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }

                    }

                }) {

            // Builds the form body when the request is sent. It needs bundleobj, so the "data"
            // argument must have been present.
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_id", msession.getuserid());
                params.put("activity_date", bundleobj.optString("activity_date"));
                params.put("site_id", bundleobj.optString("site_id"));
                params.put("version", versionname);
                params.put("code_type", "android");
                params.put("session_key", msession.getsessionid());

                // only the parameter names are logged, the session key stays out of the log
                Log.e("activitydetailparams", "" + params.keySet());

                return params;
            }
        };
        // Each attempt waits 50 s.
        postRequest.setRetryPolicy(new RetryPolicy() {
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
                // Rethrowing ends the request on its first failure, so the error listener runs
                // without any retry.
                throw error;
            }
        });
        // Adding request to request queue
        if(getActivity()!=null){
            MyApplication.getInstance().getRequestQueue().add(postRequest);
        }
    }

    /*show date like this format : September 2016 20 */
    private String dateMonthConversion(String adate) {

        // The month name comes from the default locale, since neither format sets one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputformat = new SimpleDateFormat("MMMM yyyy dd");
        String output = "";

        try {
            Date d = sdf.parse(adate);
            output = outputformat.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns an empty string when parsing fails, after printing the stack trace.
        return output;
    }
    @Override
    public void onDestroy() {
        // Closes a dialog still open if the fragment dies mid-request and stops the poller.
        super.onDestroy();
        try {
            mBar.dismiss();
        } catch (Exception e) {

        } finally {
            mBar = null;
        }
        if(t!=null){
            t.interrupt();
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", "==+onDestroyView()");
        // The view is gone, so the poller is stopped here too. onDestroy repeats the interrupt,
        // which is harmless.
        if(t!=null) {
            t.interrupt();
        }
    }
    /**
     * No dialog is shown here. This method relies on the dismiss calls in its callbacks, whose try
     * blocks absorb an mBar that is already null.
     */
    private void getECToken(){
        String
                url = cloudURL("/v2/authtoken");

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonObject = null;
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }

                        try {
                            // If parsing fails, nothing is stored and the list is not requested.
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        // A reply without access_token stores an empty string.
                        msession.setECToken(jsonObject.optString("access_token"));
                        // A missing or non-numeric "expires_in" gives 0, a token that counts as expired.
                        // The token, its lifetime and the time it was received are stored together.
                        msession.setECTokenTimeOut(jsonObject.optLong("expires_in"));
                        Date d = new Date();
                        // Milliseconds since the epoch. Together with the stored lifetime, this
                        // lets checkECTokenExpire judge the token's age later.
                        long ECTimeStamp = d.getTime();

                        msession.setECTokenDateTime(ECTimeStamp);

                        Log.d(this.getClass().getName(),"Token Returned");
                        // Chains straight into the events request with the new token.
                        getmyactivitylistdetailcloud();
                    }

                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            mBar.dismiss();
                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }

                        // When the server sent a body, the access list message is shown.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(mContext,"Failed to retrieve access list.  Try logging out and back in again.",Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(mContext,getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        else if (error instanceof TimeoutError) {
                            try {
                                Toast.makeText(mContext, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                }) {

            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // Asks for a client-credentials grant, with the user's login packed into
                // ecuser_credentials.
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                params.put("ecuser_credentials", getUserCredentials(msession.getemail(),msession.getpassword()));

                // only the parameter names are logged, the credentials stay out of the log
                Log.d("getECToken",""+params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The Basic value comes from the application object and is built outside this
                // class.
                params.put("Authorization", "Basic "+getApiAccessString());
                params.put("UserAgent", "SLCLogixServer/1.1");

                return params;
            }
        };

        // Same policy as the events request: 30 s to start, 3 retries, with the timeout doubling
        // each time.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if(getActivity()!=null){
            MyApplication.getInstance().getRequestQueue().add(postRequest);
        }

    }

    private String cloudURL(String path) {
        String base = msession.getURL();
        if (base.regionMatches(true, 0, "http://", 0, 7)) {
            base = base.substring(7);
        }
        if (!base.regionMatches(true, 0, "https://", 0, 8)) {
            base = "https://" + base;
        }
        return base + path;
    }

    private String getApiAccessString(){
        MyApplication myApplication = MyApplication.getInstance();
        return myApplication.getApiAccessString();
    }
    private String getUserCredentials(String loginID, String passWord) {
        // Joins a fixed prefix, the login and the password with colons and encodes the UTF-8 bytes
        // in Base64.
        Charset utf8 = java.nio.charset.Charset.forName("UTF-8");
        byte[] buff = ("ecslc" + ":" + loginID + ":" + passWord).getBytes(utf8);
        // Base64.DEFAULT wraps long output and ends it with a newline, so that newline is part of
        // the value that is sent.
        String authHeader = Base64.encodeToString(buff, Base64.DEFAULT);
        return authHeader;
    }

}
