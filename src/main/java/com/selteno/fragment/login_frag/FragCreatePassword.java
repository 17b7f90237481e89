/*
 * Drives the create-password step of enrollment: the user types a password twice, ticks the terms
 * checkbox, and then registers either with the cloud service or with the site's register.php
 * endpoint. Three listeners share one rule and are the only code that changes the Next button, so
 * Next is usable only when the box is ticked, both fields match, and the password is valid. On
 * Next, the session's cloud flag picks the path. The cloud path chains registerCloudUser,
 * getECToken and updateFBToken, each starting the next from its success callback, and ends on
 * screen 0. The site path ends on screen 7. All requests run on the shared Volley queue, report
 * results through the AppSession singleton, and use the mBar progress dialog.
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
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selteno.activity.MainActivity;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.selteno.utils.HostSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragCreatePassword extends Fragment implements View.OnClickListener {

    /**
     * Values copied from the fragment arguments in onCreateView and sent unchanged as request
     * parameters.
     */
    private String strphone="", stremail="", straccesscode="", strsitekey="";
    /**
     * Stays empty when the package lookup fails; it is sent as the "version" field by postData.
     */
    private String versionname = "";
    private EditText ETverifypassword, ETenterpassword;
    private ImageView IVback;
    private TextView TVshow, TVhide,TVback;
    private Button BTnext, BTtc;
    private CheckBox CBtc;
    private AppSession msession;
    private Context mContext;
    private String str_countrycode = "";
    /**
     * Filled only when the session is in cloud mode; strfirstname and strlastname also form the
     * stored display name.
     */
    private String strsitecode="", strfirstname="", strlastname="";
    /**
     * Progress dialog shared by every request in this class; each callback dismisses it and sets
     * it back to null.
     */
    private ProgressDialog mBar;
    /**
     * Filled by postDataTC from the server's JSON and read by opentandcdialog when it builds the
     * dialog.
     */
    private String str_title = "", str_description = "", str_seemore = "";
    /**
     * Copied from the session once in onCreateView; registerCloudUser and updateFBToken build
     * their URLs from this copy, while getECToken reads the session URL again.
     */
    private String CloudURL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, reads the session and arguments, wires up the views, and attaches
        // the three validation listeners that decide whether Next can be pressed.
        View view = inflater.inflate(R.layout.frag_createpassword, container, false);
        msession = AppSession.getInstance(getActivity());
        CloudURL = msession.getURL();
        try {
            // Reads versionName from the package manager; if the lookup fails, the empty default
            // is kept.
            versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Must run before setonclicklistenermethod, because that method dereferences the view
        // fields assigned here.
        int_find_view_by_ID(view);
        setonclicklistenermethod();

        // getArguments() is used without a null check, so this fragment must always be created
        // with an arguments bundle.
        Bundle arguments = getArguments();
        stremail = arguments.getString("email");
        strphone = arguments.getString("phonenumber");
        straccesscode = arguments.getString("accesscode");
        strsitekey = arguments.getString("sitekey");
        str_countrycode = arguments.getString("str_countrycode");

        // The first name, last name and site code are read only for cloud enrollment; in the other
        // path they stay as empty strings.
        if (msession.getCloudEC()){
            try{
                strsitecode = arguments.getString("sitecode");
                strlastname = arguments.getString("lastname");
                strfirstname = arguments.getString("firstname");
            }catch(Exception e){
            }
        }

        // setOnClickListener marks a view clickable, so Next has to be made non-clickable after
        // setonclicklistenermethod, or it would start out enabled.
        BTnext.setClickable(false);
        BTtc.setClickable(true);
        TVshow.setVisibility(View.VISIBLE);
        TVhide.setVisibility(View.INVISIBLE);
        // The entered-password watcher enforces the rule: the checkbox must be ticked, the text
        // must have at least 8 characters, and it must contain at least one character that is not
        // an ASCII letter or digit.
        ETenterpassword.addTextChangedListener(new TextWatcher() {
            // These fields belong to the watcher instance and are overwritten on each edit; they
            // are not shared with the other listeners.
            String strpass = "", strchecktext = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With the checkbox unticked, Next stays disabled whatever is typed, so the terms
                // must be accepted first.
                if (CBtc.isChecked()) {
                    strpass = ETenterpassword.getText().toString();
                    // matches() tests the whole string, so the negation is true only if at least
                    // one character falls outside a-z, A-Z and 0-9. For example, "abcd1234" is
                    // rejected, while "abcd123!" (8 characters, one symbol) passes.
                    if (s.length() >= 8 && !strpass.matches("[a-zA-Z0-9]*")) {
                        // The valid icon reflects this field's own rule only; Next also requires
                        // the confirmation field to match exactly.
                        ETenterpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        strchecktext = ETverifypassword.getText().toString();
                        if (strchecktext.equals(strpass)) {
                            BTnext.setClickable(true);
                            BTnext.setBackgroundResource(R.drawable.buttonbackground);
                            BTnext.setTextColor(Color.parseColor("#000000"));
                        } else {
                            BTnext.setClickable(false);
                            BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTnext.setTextColor(Color.parseColor("#868789"));
                        }
                    } else {
                        // Removes the valid icon once the entry stops meeting the rule, for
                        // example after deleting back to 7 characters.
                        ETenterpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTnext.setClickable(false);
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                    }

                } else {
                    BTnext.setClickable(false);
                    BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTnext.setTextColor(Color.parseColor("#868789"));
                }
            }
        });
        // Rechecks both fields whenever the box is toggled. This is needed because a password
        // typed before ticking the box never turned on Next in either text watcher.
        CBtc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String strverifypasswordcheck = ETverifypassword.getText().toString();
                    String strpasscheck = ETenterpassword.getText().toString();
                    // Equality is checked first and the rule only on the confirmation text; since
                    // the two strings are equal, checking one is enough.
                    if (strpasscheck.equals(strverifypasswordcheck)) {
                        if (strverifypasswordcheck.length() >= 8 && !strverifypasswordcheck.matches("[a-zA-Z0-9]*")) {
                            BTnext.setClickable(true);
                            BTnext.setBackgroundResource(R.drawable.buttonbackground);
                            BTnext.setTextColor(Color.parseColor("#000000"));
                        } else {
                            BTnext.setClickable(false);
                            BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTnext.setTextColor(Color.parseColor("#868789"));
                        }
                    } else {
                        BTnext.setClickable(false);
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                    }
                } else {

                    BTnext.setClickable(false);
                    BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTnext.setTextColor(Color.parseColor("#868789"));
                }
            }
        });
        // Mirrors the first watcher but checks the confirmation field. Whichever field is edited
        // last decides the Next state, so typing "abcd123!" in both enables Next after the final
        // keystroke in either field.
        ETverifypassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CBtc.isChecked()) {
                    String strverifypassword = ETverifypassword.getText().toString();
                    // Only the confirmation text is tested against the rule here; the entered
                    // password must equal it before Next is enabled.
                    if (s.length() >= 8 && !strverifypassword.matches("[a-zA-Z0-9]*")) {
                        ETverifypassword.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.mipmap.valid, 0);
                        String strpass = ETenterpassword.getText().toString();
                        if (strpass.equals(strverifypassword)) {
                            BTnext.setClickable(true);
                            BTnext.setBackgroundResource(R.drawable.buttonbackground);
                            BTnext.setTextColor(Color.parseColor("#000000"));
                        } else {
                            BTnext.setClickable(false);
                            BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTnext.setTextColor(Color.parseColor("#868789"));
                        }
                    } else {

                        ETverifypassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTnext.setClickable(false);
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                    }
                } else {

                    BTnext.setClickable(false);
                    BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTnext.setTextColor(Color.parseColor("#868789"));
                }
            }

        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Keeps the attached context for the Toasts shown in the cloud request callbacks.
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Finds every view this fragment uses and applies typefaces loaded from the app's assets. It
     * must run before any code that touches the view fields.
     */
    private void int_find_view_by_ID(View view) {
        TVback = (TextView) view.findViewById(R.id.TVback);
        TextView TVcreatepassword = (TextView) view.findViewById(R.id.TVcreatepassword);
        TextView TVpassword = (TextView) view.findViewById(R.id.TVpassword);
        TVshow = (TextView) view.findViewById(R.id.TVshow);
        TVhide = (TextView) view.findViewById(R.id.TVhide);
        TextView TVtitle = (TextView) view.findViewById(R.id.TVtitle);
        TextView TVmessage = (TextView) view.findViewById(R.id.TVmessage);
        // Each createFromAsset call loads the font file from assets; this happens again every time
        // the view is created.
        Typeface face_light = Typeface.createFromAsset(getActivity().getAssets(),"Lato-Regular.ttf");
        TVback.setTypeface(face_light);
        TVtitle.setTypeface(face_light);
        TVmessage.setTypeface(face_light);

        Typeface face_heavy = Typeface.createFromAsset(getActivity().getAssets(),"Lato-Heavy.ttf");
        TVcreatepassword.setTypeface(face_heavy);

        Typeface face_reguler = Typeface.createFromAsset(getActivity().getAssets(),"Lato-Light.ttf");
        TVpassword.setTypeface(face_reguler);
        TVshow.setTypeface(face_reguler);
        TVhide.setTypeface(face_reguler);

        IVback = (ImageView) view.findViewById(R.id.IVback);
        ETenterpassword = (EditText) view.findViewById(R.id.ETenterpassword);
        ETverifypassword = (EditText) view.findViewById(R.id.ETverifypassword);
        BTnext = (Button) view.findViewById(R.id.BTnext);
        BTtc = (Button) view.findViewById(R.id.BTtc);
        CBtc = (CheckBox) view.findViewById(R.id.CBtc);

    }

    /**
     * Sends every clickable view to this fragment's onClick, which tells them apart by view id.
     */
    private void setonclicklistenermethod() {
        IVback.setOnClickListener(this);
        BTnext.setOnClickListener(this);
        BTtc.setOnClickListener(this);
        TVback.setOnClickListener(this);
        TVshow.setOnClickListener(this);
        TVhide.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Both back controls share one case and pop the host activity's back stack, so this
        // fragment must be hosted by MainActivity.
        switch (v.getId()) {
            case R.id.TVback:
            case R.id.IVback:
                ((MainActivity) getActivity()).popBackStack();
                break;
            case R.id.BTnext:
                // Hides the soft keyboard before submitting, and only when a view has focus and
                // the input method is accepting text.
                InputMethodManager imb = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null
                        && imb != null && imb.isAcceptingText()) // verify if the soft keyboard
                    // is open
                    imb.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(), 0);
                // Checks connectivity before any request; without a connection only a Toast is
                // shown and nothing is sent.
                if (Internet.getInstance().internetConnectivity(getActivity())) {
                    // The session's cloud flag selects the flow: cloud registration with token and
                    // device-token follow-ups, or the single register.php POST.
                    if (msession.getCloudEC())
                        registerCloudUser();
                    else
                        postData();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.BTtc:
                if (Internet.getInstance().internetConnectivity(getActivity())) {

                    String posturl = "";
                    if (msession.getCloudEC())
                        posturl="https://" + HostSettings.host("www.cloudportal.example") + "/easycode/";
                    else
                        posturl="https://"+msession.getURL().replaceFirst("^http://", "")+"/easycode/";
                    posturl+= "termsConditions.php";
                    postDataTC(posturl);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            // TVshow and TVhide take turns: showing switches both fields to visible-password
            // input, and hiding switches them back. Only one of the two labels is visible at a
            // time.
            case R.id.TVshow:
                ETenterpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                ETverifypassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                TVhide.setVisibility(View.VISIBLE);
                TVshow.setVisibility(View.GONE);
                break;
            case R.id.TVhide:
                ETenterpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ETverifypassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                TVhide.setVisibility(View.GONE);
                TVshow.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /*
 * Register create new Cloud User to Cloud end
 * */
    private void registerCloudUser() {
        // Builds the cloud registration URL from the cached CloudURL. On success this starts
        // getECToken, which starts updateFBToken, and every path ends on screen 0 unless the reply
        // cannot be parsed.
        String reststr = "/v2/ecuser/register";
        String urlstr = CloudURL + reststr;

        StringRequest strReq = new StringRequest(Request.Method.POST,urlstr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                    /* hiding the Progress bar */
                try {
                    // Any exception from dismissing is swallowed, and finally always clears mBar
                    // so the next request starts with a fresh dialog.
                    mBar.dismiss();
                } catch (Exception e) {

                }finally {
                    mBar = null;
                }
                try {
                    // An unparsable reply shows an error Toast and returns before any session flag
                    // is set, so a failed parse leaves the session unenrolled.
                    JSONObject objects = new JSONObject(response);
                    Log.d("objects", "" + objects);

                    // The ObjectId from the reply is stored as both user ids; updateFBToken later
                    // puts the beat user id into its URL path.
                    msession.setuserid(objects.optString("ObjectId"));
                    msession.setbeatuserid(objects.optString("ObjectId"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext,"Dynamic Enrollment Error: "+e.toString(),Toast.LENGTH_LONG).show();
                    return;
                }

                // Sets the session to cloud-enrolled, dynamic mode before requesting a token.
                msession.setCloudEC(true);
                msession.setenrolled(true);
                msession.setdynamic(true);

                // The email and password must be stored before getECToken runs, because its
                // request reads them back from the session to build the credentials.
                msession.setemail(stremail);
                msession.setphonenumber(strphone);
                msession.setpassword(ETenterpassword.getText().toString());
                // The display name is first and last name joined by one space, so with empty
                // arguments it becomes a single space.
                String fullname = strfirstname+" "+strlastname;
                Log.d("registerCloudUser","name=="+fullname);
                msession.setname(fullname);

                // Chains the next step; registration is finished only after a token has been
                // fetched.
                getECToken();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                } catch (Exception e) {

                }finally {
                    mBar = null;
                }

                // When the server sent a body, its text becomes the message of a new VolleyError.
                // Two known server messages are matched by substring; any other text is shown as
                // it is.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyerror = new VolleyError(new String(error.networkResponse.data));
                    try {
                        Log.e("Volley Error",String.valueOf(volleyerror));
                        try{
                            // String.valueOf gives the error's toString, which includes the server
                            // text, so contains() finds the phrase anywhere in it.
                            if (String.valueOf(volleyerror).contains("RegisterECUser Failed - Invalid Tenant Credentials")) {

                                Toast.makeText(mContext,"Failed to enroll.  Please check your credentials with the manager",Toast.LENGTH_LONG).show();
                            } else if (String.valueOf(volleyerror).contains("RegisterECUser Failed - ECUser Exists")) {

                                // An existing account is sent to screen 0 after the Toast so the
                                // user can log in there.
                                Toast.makeText(mContext,"User is already enrolled.  Please Login using email address and password.",Toast.LENGTH_LONG).show();
                                ((MainActivity) getActivity()).displayScreen(0, null);

                            } else {
                                Toast.makeText(mContext,String.valueOf(volleyerror),Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(mContext,"Dynamic Enrollment Error: "+e.toString(),Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception error1) {
                        error1.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    try {
                        Toast.makeText(mContext,getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(error instanceof TimeoutError) {
                    try {
                        Toast.makeText(mContext,"Timeout Connecting to server.",Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Form fields for the registration POST. The password is read from the field when
                // the request is sent, so edits made after tapping Next would be included.
                params.put("SiteCode", strsitecode);//strSitecode
                params.put("SiteKey", strsitekey);//strSitecKey
                params.put("ECUserName", stremail);//email
                params.put("ECUserPassword", ETenterpassword.getText().toString());//password
                params.put("TenantLastName", strlastname);//strTenantLastName
                params.put("AccessCode", straccesscode);
                params.put("MobilePhoneCountryCode", str_countrycode);
                params.put("MobilePhone", strphone);



                Log.d("registerCloudUser",""+params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Authorization uses Basic with the application-wide API access string.
                params.put("Authorization", "Basic " + getApiAccessString());

                return params;
            }
        };
        // Uses a 30 second timeout and zero retries, so a single timeout goes straight to the
        // error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,1.0f));

        // Queues the request only while the fragment is attached to an activity; otherwise nothing
        // is sent and no callback runs.
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(strReq);
    }

    /*
    * Get Cloud EC Token
    * */
    private void getECToken() {
        // Requests a client-credentials token from the session URL. Success stores the token and
        // its timing and then calls updateFBToken, while a parse failure or request error goes to
        // screen 0.
        String reststr = "/v2/authtoken";
        String urlstr = msession.getURL() + reststr;

        StringRequest strReq = new StringRequest(Request.Method.POST,urlstr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONObject objects = null;
                try {
                    // If parsing fails, the code logs and goes to screen 0 without storing a
                    // token.
                    objects = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((MainActivity) getActivity()).displayScreen(0, null);
                    return;
                }

                // optString and optLong return defaults when a key is missing, so a reply without
                // "expires_in" stores a timeout of 0.
                msession.setECToken(objects.optString("access_token"));

                long tokentimeout =objects.optLong("expires_in") ;

                // The expiry and the timestamp saved next are stored together so that token age
                // can be worked out later from the session.
                msession.setECTokenTimeOut(tokentimeout);

                //Save the current timestamp so we can watch the timeout
                long timestamp = new Date().getTime();
                // Stores the current time in epoch milliseconds, taken when the token reply
                // arrives.
                msession.setECTokenDateTime(timestamp);

                Log.d(getClass().getName(),"Token Returned");
                try {
                    // The only checked exception is from URL encoding with "utf-8", which Android
                    // always supports; it is rethrown unchecked.
                    updateFBToken();
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ((MainActivity) getActivity()).displayScreen(0, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The credentials parameter is built from the email and password that
                // registerCloudUser stored in the session just before this call.
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                params.put("ecuser_credentials", getUserCredentials(msession.getemail(), msession.getpassword()));

                Log.d("getECToken",""+params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Uses the same Basic authorization as registration, plus a fixed UserAgent
                // header.
                params.put("Authorization","Basic "+getApiAccessString());
                params.put("UserAgent", "SLCLogixServer/1.1");

                return params;
            }

        };
        // Allows three retries with backoff multiplier 1.0, and Volley adds timeout × multiplier
        // on each retry. The four attempts therefore wait 30, 60, 120 and 240 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3,1.0f));

        MyApplication.getInstance().getRequestQueue().add(strReq);

    }

    /*
    * Update Firebase token to Cloud
    * */
    private void updateFBToken() throws UnsupportedEncodingException {
        // The device token is URL-encoded because it is placed inside the URL path rather than
        // sent as a form field.
        String deviceToken = URLEncoder.encode(msession.getDeviceToken(), "utf-8");

        // The path is built from the beat user id saved by registerCloudUser, the encoded device
        // token, and the suffix "/EC".
        String reststr = "/v2/ecuser/updatefirebasetoken/" + msession.getbeatuserid() + "/" + deviceToken+"/EC";
        String urlstr = CloudURL + reststr;

        // Both the success and the error callback go to screen 0, so a failed device-token update
        // does not block enrollment.
        StringRequest strReq = new StringRequest(Request.Method.PUT, urlstr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("updateFBToken", "FB Token updated successfully.");
                ((MainActivity) getActivity()).displayScreen(0, null);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("updateFBToken", "FB Token update failed: "+error);
                ((MainActivity) getActivity()).displayScreen(0, null);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Authenticates with the bearer token that getECToken stored in the session just
                // before.
                params.put("Authorization", "Bearer " + msession.getECToken());
                params.put("UserAgent", "SLCLogixServer/1.1");

                return params;
            }
        };
        // Uses one attempt with a 30 second timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,1.0f));

        MyApplication.getInstance().getRequestQueue().add(strReq);

    }


    /*
    * Fetch T&C, QuickStart or FAQ content and show it in a dialog
    * */
    private void postDataTC(final String strURL) {
        // Shows a non-cancelable spinner until the GET finishes, so the user cannot act again
        // while the terms are loading.
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();
        StringRequest strReq = new StringRequest(Request.Method.GET,strURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is cleared before parsing so that it goes away even if the reply is
                // bad.
                try {
                    mBar.dismiss();
                } catch (Exception e) {

                }finally {
                    mBar = null;
                }

                try {
                    // Parsing json object response
                    // response will be a json object
                    JSONObject objects = new JSONObject(response);
                    Log.d("objects", "" + objects);

                    // A missing key gives an empty string, so the dialog opens with blank text
                    // rather than failing.
                    str_title=objects.optString("title");
                    str_description = objects.optString("description");

                    // A "bottomheading" link is read only when the requested URL is one of the
                    // quick-start or FAQ pages under the session URL. Any other page, including
                    // the terms page, gets an empty see-more text.
                    String MobVersion = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
                    if(strURL.equals(MobVersion + "easyCodeQuickStartGuide.php") || strURL.equals(MobVersion + "easyCodeFAQ.php")) {
                        str_seemore = objects.optString("bottomheading");
                    } else {
                        str_seemore = "";
                    }

                    // Opens the dialog only after all three strings are set, because
                    // opentandcdialog reads the fields rather than taking parameters.
                    opentandcdialog();
                } catch (Exception e) {
                    Log.d("Error: ", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                } catch (Exception e) {

                }finally {
                    mBar = null;
                }
                // A server error body is shown as-is in a Toast; without a body, only a connection
                // failure is reported.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyerror = new VolleyError(new String(error.networkResponse.data));
                    try {
                        new JSONObject(volleyerror.getMessage());

                    } catch (JSONException error1) {
                        error1.printStackTrace();
                    }
                    Toast.makeText(getActivity(), volleyerror.getMessage(), Toast.LENGTH_LONG).show();

                } else if (error instanceof NoConnectionError) {
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }

        };
        // The custom policy sets a 50 second timeout, and its retry method rethrows at once.
        // Volley therefore makes no second attempt, and the first failure reaches the error
        // listener.
        strReq.setRetryPolicy(new RetryPolicy() {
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
        // Adding request to request queue
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(strReq);
    }

    /* postdata() is called for User Registration when not enrolling through the cloud */
    private void postData() {
        // Access code, site key and password are Base64 encoded with the DEFAULT flag, which adds
        // a line break after the output.
        String straccesskeyencrpt = Base64.encodeToString(straccesscode.getBytes(),Base64.DEFAULT);
        String strsitekeyencrpt = Base64.encodeToString(strsitekey.getBytes(),Base64.DEFAULT);
        String strpasswordencrpt = Base64.encodeToString(ETenterpassword.getText().toString().getBytes(),Base64.DEFAULT);

        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        String URL = "";
        String BaseURL = msession.getURL();

        if(BaseURL.contains("https"))
            URL = BaseURL + "/easycode/";
        else
            URL = "https://"+ BaseURL.replaceFirst("^http://", "") + "/easycode/";

        StringRequest strReq = new StringRequest(Request.Method.POST,URL+"register.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mBar.dismiss();
                } catch (Exception e) {

                }finally {
                    mBar = null;
                }
                try {
                    JSONObject objects = new JSONObject(response);
                    Log.d("objects", "" + objects);
                    // A reply without "flag" is silently ignored, and the screen stays as it is
                    // with the dialog already dismissed.
                    if (objects.has("flag")) {
                        // Flag 1 means success: the user id, session key, email and phone from
                        // "user_data" are stored along with the typed password, and the app moves
                        // to screen 7.
                        if (objects.getInt("flag")==1) {
                            JSONObject data = objects.getJSONObject("user_data");

                            msession.setuserid(data.optString("id"));

                            msession.setsessionid(data.optString("session_key"));

                            msession.setemail(data.optString("email"));

                            msession.setphonenumber(data.optString("phone_number"));

                            msession.setpassword(ETenterpassword.getText().toString());

                            // The full name joins first and last names with two spaces here,
                            // unlike the single space used in the cloud path.
                            String fullname = data.optString("first_name")+"  "+ data.optString("last_name");
                            Log.d("name==",""+fullname);
                            msession.setname(fullname);

                            ((MainActivity) getActivity()).displayScreen(7, null);
                        } else {
                            // Any other flag value is treated as the email already being in use.
                            Toast.makeText(getActivity(),
                                    "The email selected for Enrollment is already in use.  Please go back to the Auto-Enroll screen and have the manager enter a different email address and try again, or log in using your existing account.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                } catch (Exception e) {

                }finally {
                    mBar = null;
                }

                // A server body is shown as the Toast text; without a body, only a connection
                // failure gets a message.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyerror = new VolleyError(new String(error.networkResponse.data));
                    try {
                        new JSONObject(volleyerror.getMessage());

                    } catch (JSONException error1) {
                        error1.printStackTrace();
                    }
                    Toast.makeText(getActivity(), volleyerror.getMessage(), Toast.LENGTH_LONG).show();

                } else if (error instanceof NoConnectionError) {
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<>();

                // The device token is sent empty and notification access is fixed to "yes"; the
                // encoded values computed at the top of the method are sent here.
                params.put("phone_number", strphone);
                params.put("password", strpasswordencrpt);
                params.put("deviceToken", "");//devicetoken
                params.put("site_key", strsitekeyencrpt);
                params.put("access_code", straccesskeyencrpt);
                params.put("email", stremail);
                params.put("version",versionname);
                params.put("code_type","android");//codetype
                params.put("User_Country_Cd", str_countrycode);
                params.put("notification_access","yes");//notification

                Log.d("paramsregister",""+params.keySet());
                return params;
            }
        };
        // Same policy as the terms request: a 50 second timeout and no retry, with failures going
        // straight to the error listener.
        strReq.setRetryPolicy(new RetryPolicy() {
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

        // The request is queued only while attached; otherwise the progress dialog that was just
        // shown is never dismissed by a callback.
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(strReq);
    }

    /**
     * Builds the terms dialog from str_title, str_description and str_seemore. It does nothing if
     * the fragment has already detached.
     */
    private void opentandcdialog() {

        if (getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity(), R.style.DialogFragmentTheme);
            dialog.setContentView(R.layout.custom_dialog_termandconditions);
            // The dialog is not cancelable, so the llcomplete area is the only way to close it.
            dialog.setCancelable(false);
            TextView txttitle = (TextView) dialog.findViewById(R.id.txt_title);
            TextView txtdescription = (TextView) dialog.findViewById(R.id.txt_description);
            TextView txtseemore = (TextView) dialog.findViewById(R.id.txt_seemoretext);
            Typeface face_heavy = Typeface.createFromAsset(getActivity().getAssets(),"Lato-Heavy.ttf");
            txttitle.setTypeface(face_heavy);           txttitle.setText(str_title);           txtdescription.setText(str_description);
            txtseemore.setText(str_seemore);
            LinearLayout llcomplete = (LinearLayout) dialog.findViewById(R.id.llcomplete);
            llcomplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Tapping the see-more text opens str_seemore as a URI in a viewing activity; with an
            // empty string, the intent has an empty URI.
            txtseemore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str_seemore));
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    /**
     * Returns the shared API access string from the application singleton, used in Basic
     * authorization headers.
     */
    private String getApiAccessString(){
        return MyApplication.getInstance().getApiAccessString();
    }

    /**
     * Joins the prefix "ecslc", the user name and the password with colons, then Base64-encodes
     * the UTF-8 bytes. For example, user "a" and password "b" give "ecslc:a:b" before encoding.
     */
    private String getUserCredentials(String Username, String Password) {
        Charset charset = Charset.forName("UTF-8");
        String StringToEncode = "ecslc:" + Username + ":" + Password;
        return Base64.encodeToString(StringToEncode.getBytes(charset),Base64.DEFAULT);
    }
}
