/*
 * Home screen fragment that sends the user to signup, to login or to an FAQ dialog, and prepares
 * session state used elsewhere. On view creation it wires the buttons and clears the stored
 * invitation email. When a site key is stored, it also asks a cloud service for that site's
 * endpoints and saves the API URL and a cloud flag into the shared AppSession. On each start it
 * requests runtime permissions until the session records that they were asked, registers the
 * activity with MyApplication, and starts beat checking for enrolled cloud users who granted fine
 * location. The FAQ link builds an HTTPS URL from the session URL, fetches JSON through Volley,
 * keeps the title, description and link in fields, and shows them in a dialog.
 */
package com.selteno.fragment.login_frag;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.utils.AppSession;
import com.selteno.utils.CustomRequest;
import com.selteno.utils.HostSettings;
import com.selteno.utils.MyApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 This is Homescreen of the application
 User can move from this screen to login, signup or the FAQ from the buttons available
 And beat checking will start working from this screen
 */

public class FragHomeScreen extends Fragment implements View.OnClickListener {

    /**
     * Looked up in int_find_view_by_ID and given this fragment as click listener; the signup
     * button is hidden for enrolled users.
     */
    private Button BTsignup,BTlogin;
    private TextView TVFAQ;
    /**
     * Spinner shown while postData waits; both Volley callbacks dismiss it and set it back to
     * null, so each request builds a new one.
     */
    private ProgressDialog mBar = null;
    /**
     * Shared session store, assigned in onCreateView and read by onStart, onClick and the network
     * callbacks, so those rely on onCreateView having run first.
     */
    private AppSession msession;

    /**
     * Filled from the FAQ response in postData and read by openFAQdialog; they keep the last
     * response's values between dialogs.
     */
    private String str_title = "";
    private String str_description="";
    /**
     * Also the link target: tapping the see-more text parses this value as a URI. It is set to
     * empty for pages other than the FAQ and the quick start guide.
     */
    private String str_seemore ="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_homescreen, container, false);
        // Must run before set_onclicklistener, which dereferences the button fields this call
        // assigns.
        int_find_view_by_ID(view);
        set_onclicklistener();
        msession=AppSession.getInstance(getActivity());

        // Hide any Invitation Email
        msession.setinvitationemail("");

            // Log the device phone number when permitted
            TelephonyManager telephonyManager;
            telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // getLine1Number needs READ_PHONE_STATE, so the permission check guards the call.
                // The catch turns a SecurityException or any other failure into a log line instead
                // of stopping view creation.
                if (ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                    Log.d("mPhoneNumber", telephonyManager.getLine1Number()+"");
                }
            }
            catch (Exception e) {
                Log.e("mPhoneNumber", "Phone # security violation.");
            }
         // The endpoint lookup only runs when a site key is stored. The request is asynchronous,
         // so the session URL and cloud flag are updated some time after this method has returned
         // the view.
         if (!msession.getsitekey().equals("")) {
                //Make a call to get Endpoints for this user
                try {
                    CustomRequest customRequest = new CustomRequest(com.android.volley.Request.Method.GET,
                            "https://" + HostSettings.host("api.sitecloud.example") + "/v2/sites/getendpoints/"+msession.getsitekey(),
                            null,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    //We should now have ECAPI enpoint URL for this SiteKey
                                    Log.d("Login ", "Endpoints returned");
                                    // optString returns an empty string for absent keys, so
                                    // missing fields log as blank rather than throwing.
                                    Log.d("Login ","SLCSystemID: " + response.optString("SLCSystemID"));
                                    Log.d("Login ","ECAPIEndpoint: " + response.optString("ECAPIEndpoint"));
                                    Log.d("Login ","SLSyncAPIEndpoint: " + response.optString("SLSyncAPIEndpoint"));

                                    //Check for cloud, to switch to https not http
                                    if (response.optString("ECAPIEndpoint").equals(response.optString("SLSyncAPIEndpoint"))) {
                                        //Its a cloud site: https, as the cloud calls use the URL as it is
                                        String endpoint = response.optString("ECAPIEndpoint");
                                        msession.setURL(endpoint.contains("https") ? endpoint : "https://" + endpoint.replaceFirst("^http://", ""));
                                        msession.setCloudEC(true);
                                    } else {
                                        //Its a on-premise so use the IP returned
                                        msession.setURL(response.optString("ECAPIEndpoint"));
                                        // The on-premise case stores the endpoint exactly as
                                        // returned. onClick and postData later add HTTPS when the
                                        // stored value lacks "https".
                                        msession.setCloudEC(false);
                                    }

                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //handle error
                            Log.e("Login ","Login find endpoints error = " + error.toString());
                        }
                    });

                    customRequest.setAccessString(getApiAccessString());

                    // Each attempt may wait 50000 ms. retry rethrows the error, so Volley delivers
                    // the first failure to the error listener without another attempt; the
                    // reported retry count plays no part in that.
                    customRequest.setRetryPolicy(new RetryPolicy() {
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
                    // The request is only queued while the fragment has an activity.
                    if (getActivity() != null) {
                        MyApplication.getInstance().getRequestQueue().add(customRequest);
                    }


                } catch (Exception e) {
                    // Any exception while building or queuing the request is logged, and view
                    // creation goes on.
                    Log.e("Login ", "getendpoints Error = " + e.toString());
                }



            }

        // Enrolled users get no signup option. INVISIBLE keeps the button's space in the layout,
        // so the login button does not move.
        if (msession.getenrolled())
        {
            // make signup button invisible and restyle Login button
            BTsignup.setVisibility(View.INVISIBLE);

            // The login button gets a drawable background and black text.
            BTlogin.setBackgroundResource(R.drawable.buttonbackground);
            BTlogin.setTextColor(Color.parseColor("#000000"));

        }


        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Log.d("FragHomeScreen","onStart");

        //Now dynamic permission
        Double debug_app_version = Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)", "$1"));
        // The version comes from the release string. The regex keeps the first "major.minor" pair,
        // so "12.1.0" parses to 12.1, while "12" has no dot, is left unchanged and parses to 12.0.
        // On 12 and above the prompt repeats until both asked flags are set, and only the SDK 31+
        // branch of checkpermissions sets asked31.
        if (debug_app_version >= 12.0) {
            //Android 12.
            if ((!msession.getasked()) || (!msession.getasked31())) {
                checkpermissions();
            }
        }
        else{
            //Android up to 11
            if (!msession.getasked()) {
                // Below release 12, only the general asked flag stops the prompt.
                checkpermissions();
            }
        }

        // Registers the host activity with MyApplication on every start.
        MyApplication.getInstance().setCurrentActivity(getActivity());

        //Use enrolled & cloud to issue on-going token checking
        if (msession.getCloudEC() && msession.getenrolled()) {
            // We have permission to use location
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Runs only for enrolled cloud users with fine location granted.
                // requestPermissions answers asynchronously, so a grant made during this start
                // only takes effect at a later onStart.
                MyApplication.getInstance().startBeatCheck(msession.getbeatuserid());
            }
        }

    }

    /**
     * Finds the views and applies the Lato asset fonts to the three static texts; the font files
     * must exist in assets.
     */
    private  void int_find_view_by_ID(View view){

        TextView TVText1 = (TextView) view.findViewById(R.id.TVtitle);
        TextView TVText2 = (TextView) view.findViewById(R.id.TVforgot);
        TextView TVText3 = (TextView) view.findViewById(R.id.TVopendoor);

        Typeface font_lato_bold = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Black.ttf");
        Typeface font_lato_medium = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Medium.ttf");
        Typeface font_lato_regular = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");

        TVText1.setTypeface(font_lato_bold);
        TVText2.setTypeface(font_lato_medium);
        TVText3.setTypeface(font_lato_regular);

        // Kept as fields because set_onclicklistener and the enrolled check in onCreateView use
        // them.
        BTsignup = (Button) view.findViewById(R.id.BTsignup);
        BTlogin = (Button) view.findViewById(R.id.BTlogin);
        TVFAQ = (TextView) view.findViewById(R.id.TVFAQ);

    }

    // Check or request permissions
    private void checkpermissions() {
        // Breadcrumb that appears in Crashlytics crash reports.
        FirebaseCrashlytics.getInstance().log("FragHomeScreen checkpermissions.");

        Double debug_app_version = Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)", "$1"));

        // There are three branches by SDK level: below 28, 28 to 30, and 31 or above. Each branch
        // requests its permission set only when at least one permission in its check list is not
        // granted.
        if (Build.VERSION.SDK_INT < 28) {
            FirebaseCrashlytics.getInstance().log("FragHomeScreen checkpermissions SDK < 28.");
            if ((ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)) {
                // Request code 11 lets the host activity match the result in its permission
                // callback.
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.USE_FINGERPRINT,
                                android.Manifest.permission.READ_PHONE_STATE,
                                android.Manifest.permission.VIBRATE,
                                android.Manifest.permission.BLUETOOTH,
                                android.Manifest.permission.BLUETOOTH_ADMIN},
                        11);
            }
        }
        else if ((Build.VERSION.SDK_INT >= 28) && (Build.VERSION.SDK_INT  < 31)) {
            // From SDK 28, FOREGROUND_SERVICE joins both the check list and the request.
            FirebaseCrashlytics.getInstance().log("FragHomeScreen checkpermissions SDK > 28 < 31.");
            if ((ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.USE_FINGERPRINT,
                                android.Manifest.permission.READ_PHONE_STATE,
                                android.Manifest.permission.VIBRATE,
                                android.Manifest.permission.BLUETOOTH,
                                android.Manifest.permission.BLUETOOTH_ADMIN,
                                android.Manifest.permission.FOREGROUND_SERVICE},
                        11);
            }
        }
        else {
            // Android 12: the Bluetooth permissions are BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
            FirebaseCrashlytics.getInstance().log("FragHomeScreen checkpermissions SDK >= 31.");
            if ((ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.USE_FINGERPRINT,
                                android.Manifest.permission.READ_PHONE_STATE,
                                android.Manifest.permission.VIBRATE,
                                android.Manifest.permission.BLUETOOTH_SCAN,
                                android.Manifest.permission.BLUETOOTH_CONNECT,
                                android.Manifest.permission.FOREGROUND_SERVICE},
                        11);
            }
            // Set here whether or not a request was made, so on SDK 31 and above the asked31
            // condition in onStart is met after one pass.
            msession.setasked31(true);
        }

        // Set whether or not the user granted anything. onStart does not ask again after this.
        msession.setasked(true);

    }

    //Notify this fragment for OnClick event
    private void set_onclicklistener() {
        // All three views route to onClick, which tells them apart by view id.
        BTsignup.setOnClickListener(this);
        BTlogin.setOnClickListener(this);
        TVFAQ.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The screen number goes to MainActivity.displayScreen, which picks the next screen.
            // The cast needs the host to be MainActivity, and the null check skips the call while
            // the fragment is detached.
            case R.id.BTsignup: // see how MainActivity communicate between homescreen page and next screen
                if(getActivity()!=null)(((MainActivity)getActivity())).displayScreen(22, null);
                break;
            case R.id.BTlogin:
                if(getActivity()!=null)(((MainActivity)getActivity())).displayScreen(5, null);
                break;
            case  R.id.TVFAQ:
                String url = msession.getURL();
                String str = "";
                if (url.contains("https")) str =url+"/easycode/";
                else str = "https://"+url.replaceFirst("^http://", "")+"/easycode/";

                String str_faqURL = str+"easyCodeFAQ.php";
                postData(str_faqURL);
                break;
            default:break;
        }

    }

    // Fetch page content from Easy Code and show it in a dialog
    private void postData(final String strURL) {
        // The spinner is not cancelable, so the user cannot dismiss it while the request runs;
        // only the callbacks close it.
        mBar = new ProgressDialog(getActivity(),R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        StringRequest jsonObjectRequest = new StringRequest(com.android.volley.Request.Method.GET, strURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // dismiss may throw if its window is gone. The exception is swallowed, and the
                    // field is cleared either way.
                    mBar.dismiss();
                }
                catch ( Exception e1 ) {}
                finally {
                    mBar = null;
                }

                try {
                    // The response must be a JSON object; if parsing fails, the failure is logged
                    // and no dialog appears.
                    JSONObject objects = new JSONObject(response);
                    Log.e("objects",""+objects);
                    str_title = objects.optString("title");
                    str_description = objects.optString("description");

                    String url = msession.getURL();
                    String str = "";
                    if (url.contains("https")) str =msession.getURL()+"/easycode/";
                    else str = "https://"+url.replaceFirst("^http://", "")+"/easycode/";

                    // The base is rebuilt from the current session URL with the same rule as
                    // onClick. Only for the quick start and FAQ pages is the bottomheading value
                    // kept as the see-more link; for any other page it is cleared.
                    if(strURL.equals(str+"easyCodeQuickStartGuide.php")|| strURL.equals(str+"easyCodeFAQ.php")) {
                        str_seemore = objects.optString("bottomheading");
                    }
                    else
                    {
                        str_seemore = "";
                    }
                    // Volley delivers this callback on the main thread, so the dialog can be built
                    // here.
                    openFAQdialog();
                } catch (Exception e) {
                    Log.d("Error: ", e.getMessage());
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                }
                catch ( Exception e1 ) {}
                finally {
                    mBar = null;
                }


                // A server reply with a body is wrapped as the error message and parsed as JSON,
                // and a parse failure only prints a stack trace. A missing connection shows a
                // toast. Other errors end silently once the spinner closes.
                if ( (error.networkResponse != null) && (error.networkResponse.data != null) ) {
                    error  = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject  jsonObject = new JSONObject(error.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(error instanceof NoConnectionError) {
                    // getResources is only reached after the activity check.
                    if (getActivity() != null) Toast.makeText(getActivity(),getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                return map;
            }
        };

        // Same policy as the endpoint request: 50000 ms per attempt and no retry.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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

        // The request is only queued while the fragment has an activity.
        if(getActivity()!=null)MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //Now open dialog with server sendback data
    private void openFAQdialog(){
        // Nothing is shown when the fragment no longer has an activity by the time the response
        // arrives.
        if(getActivity()!=null) {
            final Dialog dialog = new Dialog(getActivity(), R.style.DialogFragmentTheme);
            dialog.setContentView(R.layout.custom_dialog_termandconditions);
            // Back presses and outside taps do not close it; tapping the llcomplete area closes
            // it.
            dialog.setCancelable(false);

            TextView TVTitle = (TextView) dialog.findViewById(R.id.txt_title);
            TextView TVDescription = (TextView) dialog.findViewById(R.id.txt_description);
            TextView TVComplete = (TextView) dialog.findViewById(R.id.txt_seemoretext);

            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
            TVTitle.setTypeface(font);
            TVTitle.setText(str_title);

            TVDescription.setText(str_description);
            TVComplete.setText(str_seemore);

            LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.llcomplete);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            TVComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // str_seemore is read at tap time. Any failure to start a viewer, such as no
                    // app handling the URI, is swallowed, and the dialog stays open.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str_seemore));
                    try {
                        startActivity(browserIntent);
                    } catch (Exception e) {

                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Delegates to MyApplication; onCreateView uses it to set the access string on the endpoint
     * request.
     */
    private String getApiAccessString(){
        return MyApplication.getInstance().getApiAccessString();
    }


}
