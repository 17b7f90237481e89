/*
 * Runs an enrollment screen. The user types an email twice and an access code, and Next is enabled
 * only when the code is non-empty and both emails are valid and identical. On Next, the typed code
 * must equal the one passed in the fragment arguments; if it does, the endpoints for the site key
 * are fetched and the ECAPIEndpoint value is saved as the session URL. When that endpoint equals
 * the SLSync endpoint, postData opens screen 4 without another call. Otherwise postDataLegacy
 * first checks the email with verify_email.php and routes by its flag. The fields read from the
 * arguments are forwarded unchanged in the bundle for screen 4.
 */
package com.selteno.fragment.login_frag;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.utils.AppSession;
import com.selteno.utils.CustomRequest;
import com.selteno.utils.MyApplication;
import com.selteno.utils.HostSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method handles Next and both back controls,
 * branching on the view id.
 */
public class Frag_DynamicEnrollment extends Fragment implements View.OnClickListener {


    /**
     * Session singleton; getendpoint writes the endpoint URL and cloud flag here, and
     * postDataLegacy reads the URL back.
     */
    private AppSession msession;
    private EditText Etemail;
    private Button BTnext;
    private TextView TVback;
    private ImageView IVback;
    /**
     * Copied from the arguments in onCreateView and sent to the verify call and the screen 4
     * bundle.
     */
    private String str_countrycode = "";
    private EditText Etemail2, Etaccesscode;
    private ProgressDialog mBar;
    /**
     * Filled from the fragment arguments; straccesskey is the code the typed access code must
     * match exactly.
     */
    private String strphone = "", straccesskey = "", strfirstname = "", strlastname = "";
    /**
     * versionname is set from the package info; it stays empty if the lookup throws.
     */
    private String strsitecode = "", strsitekey = "", versionname = "";

    /**
     * Expects arguments to be set; if getArguments() returns null, the first getString call
     * throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_dynamic_enrollment, container, false);
        msession = AppSession.getInstance(getActivity());

        // Views must be bound before listeners and watchers are attached, because both dereference
        // these fields.
        int_find_view_by_ID(rootView);
        setonclicklistenermethod();
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionname = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Bundle b = this.getArguments();
        strfirstname = b.getString("firstname");
        strlastname = b.getString("lastname");
        strphone = b.getString("phonenumber");
        // Must be present: onClick calls equals on straccesskey, so a missing key would make the
        // comparison throw.
        straccesskey = b.getString("accesscode");
        strsitekey = b.getString("sitekey");

        str_countrycode = b.getString("str_countrycode");
        strsitecode = b.getString("sitecode");


        // Runs after setonclicklistenermethod on purpose: View.setOnClickListener makes a view
        // clickable again, so disabling Next has to come after the listener is attached.
        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
        BTnext.setTextColor(Color.parseColor("#868789"));
        BTnext.setClickable(false);

        // Each of the three watchers re-runs validateFields after every edit, so the button and
        // icons always reflect all three fields together.
        Etemail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateFields();
            }

        });

        Etemail2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateFields();
            }

        });

        Etaccesscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateFields();
            }

        });


        return rootView;
    }


    private void validateFields() {


        // The access code is only checked for being non-empty here; whether it is correct is
        // decided in onClick.
        if (!Etaccesscode.getText().toString().equals("") && (Etaccesscode.getText().toString().length() >= 1)) {
            if (Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches() && Patterns.EMAIL_ADDRESS.matcher(Etemail2.getText().toString()).matches()) {
                if (Etemail.getText().toString().equals(Etemail2.getText().toString())) {
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);// set drawable icon
                    Etemail2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);// set drawable icon
                    BTnext.setBackgroundResource(R.drawable.buttonbackground);
                    BTnext.setTextColor(Color.parseColor("#000000"));
                    BTnext.setClickable(true);
                } else {
                    BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTnext.setTextColor(Color.parseColor("#868789"));
                    BTnext.setClickable(false);

                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// remove drawable icon
                    Etemail2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// remove drawable icon
                }
            } else {
                BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTnext.setTextColor(Color.parseColor("#868789"));
                BTnext.setClickable(false);

                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// remove drawable icon
                Etemail2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// remove drawable icon
            }

        } else {
            BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
            BTnext.setTextColor(Color.parseColor("#868789"));
            BTnext.setClickable(false);

            if (Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches() && Patterns.EMAIL_ADDRESS.matcher(Etemail2.getText().toString()).matches()) {
                if (Etemail.getText().toString().equals(Etemail2.getText().toString())) {
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);// set drawable icon
                    Etemail2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);// set drawable icon
                } else {
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// remove drawable icon
                    Etemail2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// remove drawable icon
                }
            } else {
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// remove drawable icon
                Etemail2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// remove drawable icon
            }
        }
    }


    private void int_find_view_by_ID(View view) {
        TVback = (TextView) view.findViewById(R.id.TVback);
        IVback = (ImageView) view.findViewById(R.id.IVback);
        Etemail = (EditText) view.findViewById(R.id.Etemail);
        Etemail2 = (EditText) view.findViewById(R.id.Etemail2);
        Etaccesscode = (EditText) view.findViewById(R.id.Etaccesscode);
        // The font is loaded from assets on each call and applied only to the back label.
        Typeface fonts = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVback.setTypeface(fonts);
        BTnext = (Button) view.findViewById(R.id.BTnext);

    }


    private void setonclicklistenermethod() {
        BTnext.setOnClickListener(this);
        TVback.setOnClickListener(this);
        IVback.setOnClickListener(this);

    }


    /**
     * A typed "0123" does not equal a stored "123" because the codes are compared as plain
     * strings, which is why the failure toast warns about leading zeros.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.BTnext:
                if (straccesskey.equals(Etaccesscode.getText().toString())) {
                    getendpoint();
                } else {
                    Toast.makeText(getActivity(), "Access code failed to confirm.  Please check with your site manager. (Note: Do not put any leading 0's in your code)", Toast.LENGTH_LONG).show();
                }
                break;
            // The back label and the back icon share the same action.
            case R.id.TVback:
            case R.id.IVback:
                ((MainActivity) getActivity()).popBackStack();
                break;
        }
    }

    /**
     * Sends a GET request to the host's /v2/sites/getendpoints/ path with the site key appended.
     * CustomRequest delivers the body as a JSONObject.
     */
    private void getendpoint() {
        try {
            String url = "https://" + HostSettings.host("api.enrollment.example") + "/v2/sites/getendpoints/" + strsitekey;

            CustomRequest jsObjRequest =
                new CustomRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("DynamicEnrollment ", "Endpoints returned");
                        // The URL is stored before branching because postDataLegacy reads it back
                        // from the session.
                        msession.setURL(response.optString("ECAPIEndpoint"));
                        Log.d("DynamicEnrollment ", "SLCSystemID: " + response.optString("SLCSystemID"));
                        Log.d("DynamicEnrollment ", "ECAPIEndpoint: " + response.optString("ECAPIEndpoint"));
                        Log.d("DynamicEnrollment ", "SLSyncAPIEndpoint: " + response.optString("SLSyncAPIEndpoint"));
                        // optString returns "" for absent keys, so a response with neither
                        // endpoint compares "" to "" and takes the postData path. The comparison
                        // ignores case.
                        if (response.optString("ECAPIEndpoint").equalsIgnoreCase(response.optString("SLSyncAPIEndpoint"))) {
                            postData();
                        } else {
                            // Only this branch clears the cloud flag; postData sets it to true.
                            msession.setCloudEC(false);
                            postDataLegacy();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("DynamicEnrollment ", "Login find endpoints error = " + error.toString());
                        Toast.makeText(getActivity(), "Cannot find endpoints.", Toast.LENGTH_LONG).show();
                    }
                });

            // Attaches the application-wide API access string to the endpoint request.
            jsObjRequest.setAccessString(getApiAccessString());

            // The timeout is 50000 ms. retry rethrows the error, so Volley passes the first
            // timeout or failure straight to the error listener with no retry.
            jsObjRequest.setRetryPolicy(new RetryPolicy() {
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

            // The request is queued only while the fragment is attached to an activity.
            if (getActivity() != null) {
                MyApplication.getInstance().getRequestQueue().add(jsObjRequest);
            }
        } catch (Exception e) {
            Log.e("DynamicEnrollment ", "getendpoint Error2 = " + e.toString());
            Toast.makeText(getActivity(), "Cannot find endpoints.", Toast.LENGTH_LONG).show();
        }
    }


    private void postDataLegacy() {
        String server = msession.getURL();
        String host = "";
        if (server.contains("https")) {
            host = server + "/easycode/";
        } else {
            host = "https://" + server.replaceFirst("^http://", "") + "/easycode/";
        }

        String url = host + "verify_email.php";

        // The reply arrives as a string and is parsed as JSON here; a parse failure or any other
        // exception ends in the not_valid toast.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject objects = new JSONObject(response);
                    Log.e("objects", objects + "");
                    // A flag of 0 means the user is already enrolled and opens screen 5; a flag of
                    // 1 opens screen 4. Any other value, or a missing flag, does nothing.
                    if (objects.has("flag")) {
                        if (objects.getInt("flag") == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Exceptions here are swallowed, so a failed toast or screen
                                    // change is silent.
                                    try {
                                        Toast.makeText(getActivity(), "User is already enrolled.  Please Login using email address and password.", Toast.LENGTH_LONG).show();
                                        ((MainActivity) getActivity()).displayScreen(5, null);
                                    } catch (Exception e) {

                                    }
                                }

                            });
                        } else if (objects.getInt("flag") == 1) {
                            // Clears the stored invitation email before moving on, as postData
                            // also does.
                            msession.setinvitationemail("");
                            Bundle b = new Bundle();
                            b.putString("email", Etemail.getText().toString());
                            b.putString("phonenumber", strphone);
                            b.putString("accesscode", straccesskey);
                            b.putString("sitekey", strsitekey);
                            b.putString("str_countrycode", str_countrycode);
                            b.putString("firstname", strfirstname);
                            b.putString("lastname", strlastname);
                            b.putString("sitecode", strsitecode);
                            ((MainActivity) getActivity()).displayScreen(4, b);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_valid), Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissing is wrapped so a missing dialog cannot stop the error handling, and
                // the field is nulled either way.
                try {
                    mBar.dismiss();
                } catch (Exception e) {
                } finally {
                    mBar = null;
                }
                // If the server sent a body, the not_valid toast is shown; if there was no
                // connection, the no_internet toast is shown; any other error shows nothing. The
                // body is parsed as JSON only for its side effect, and a parse failure is just
                // printed.
                if (error.networkResponse != null && error.networkResponse.data != null) {

                    VolleyError error2 = new VolleyError(new String(error.networkResponse.data));

                    try {
                        new JSONObject(error2.getMessage());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_valid), Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            // Sends form fields read when the request is sent: the first email field and the
            // country code from the arguments.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("email", Etemail.getText().toString());
                params.put("User_Country_Cd", str_countrycode);
                Log.e("params==", params + "");


                return params;
            }
        };


        // Same settings as the endpoint request: 50000 ms timeout and no retries.
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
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
            MyApplication.getInstance().getRequestQueue().add(jsObjRequest);
        }
    }


    /**
     * Delegates to MyApplication so that every request uses the same access string.
     */
    private String getApiAccessString() {
        return MyApplication.getInstance().getApiAccessString();
    }


    /**
     * Takes the cloud path: it sets the session flags and opens screen 4 with the same bundle keys
     * as the legacy flag-1 path, without a verify call.
     */
    private void postData() {

        msession.setinvitationemail("");
        msession.setdynamic(true);
        msession.setCloudEC(true);

        Bundle b = new Bundle();
        b.putString("email", Etemail.getText().toString());
        b.putString("phonenumber", strphone);
        b.putString("accesscode", straccesskey);
        b.putString("firstname", strfirstname);
        b.putString("lastname", strlastname);
        b.putString("str_countrycode", str_countrycode);
        b.putString("sitekey", strsitekey);
        b.putString("sitecode", strsitecode);
        ((MainActivity) getActivity()).displayScreen(4, b);
    }

}
