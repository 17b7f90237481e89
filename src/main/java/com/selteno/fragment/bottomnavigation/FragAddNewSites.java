/*
 * Collects a site key, access code and last name, checks them as they are typed, and submits them
 * to add a site to the signed-in user. Three text watchers apply the same readiness test whenever
 * any field changes. Passing fields get a tick icon, and the submit button switches from the grey
 * style to the active style once all three pass. The session's cloud flag sets the site-key
 * minimum to 10 characters, or 6 in cloud mode. Submitting repeats the test, then either posts
 * Base64-encoded fields to addNewSite.php or calls getECToken, which chains into addCloudSite only
 * after a token arrives. Results appear in the message panel, and success clears all three fields.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by Bottommainactivity: onCreateView casts the host activity to it to set the
 * title bar, so any other host throws ClassCastException.
 */
public class FragAddNewSites extends Fragment implements View.OnClickListener{
    private TextView TVerrormessage;
    private EditText Etsitekey, Etaccesscode, Etlastname;
    private Button BTsubmit;
    private RelativeLayout RLerrormessage;
    private AppSession mSession;
    /**
     * Base URL captured once in onCreateView; addCloudSite uses this snapshot, while postData and
     * getECToken read mSession.getURL() again at call time.
     */
    private String CloudURL;
    /**
     * Spinner created and shown only by postData; its success listener dismisses it and sets it
     * back to null.
     */
    private ProgressDialog mBar = null;
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle Savedinstancestate){
        View view = layoutInflater.inflate(R.layout.frag_addnewsites,viewGroup,false);
        // The session must be set before int_find_view_by_ID runs, because that method reads
        // getCloudEC to relabel the site-key field.
        mSession = AppSession.getInstance(getActivity());
        CloudURL = mSession.getURL();
        ((Bottommainactivity)getActivity()).TVtitle.setText(R.string.strAddSite);
        ((Bottommainactivity)getActivity()).IVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity)getActivity()).TVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity)getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity)getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity)getActivity()).TVlogout.setVisibility(View.GONE);
        // Views are bound before the watchers are attached, because every watcher reads the other
        // two EditText fields through these references.
        int_find_view_by_ID(view);
        setonclicklistener();

        // Readiness rule shared by all three watchers and onClick: access code of at least 2
        // characters not starting with '0', non-empty last name, and site key of at least 10
        // characters (6 in cloud mode). Example: code "12", name "Li" and a 9-character key in
        // non-cloud mode fail the first branch, so only the access code is ticked.
        Etaccesscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String code = editable.toString();
                // Both halves of this branch are identical except for the site-key minimum, 10
                // outside cloud mode and 6 inside it.
                if (!mSession.getCloudEC()) {
                    // With all three fields ready, every field is ticked and the button gets its
                    // active background and black text.
                    if (editable.length() >= 2 && Etlastname.getText().toString().length() > 0 && Etsitekey.getText().toString().length() >= 10 && !code.startsWith("0")) {
                        Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
                        BTsubmit.setTextColor(Color.parseColor("#000000"));

                    } else if (editable.length() >= 2) {
                        // A leading zero rejects the code whatever its length: its tick is cleared
                        // and the button greyed, even if it was active before.
                        if (code.startsWith("0")) {
                            Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTsubmit.setTextColor(Color.parseColor("#868789"));
                        } else {
                            // The code is valid on its own but another field is not ready, so only
                            // this field is ticked and the button style is left as it was.
                            Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        }
                    } else {
                        // Fewer than 2 characters, including an empty field, clears the tick and
                        // greys the button.
                        Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTsubmit.setTextColor(Color.parseColor("#868789"));
                    }
                } else {
                    // Cloud-mode copy of the same test, using the 6-character site-code minimum.
                    if (editable.length() >= 2 && Etlastname.getText().toString().length() > 0 && Etsitekey.getText().toString().length() >= 6 && !code.startsWith("0")) {
                        Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
                        BTsubmit.setTextColor(Color.parseColor("#000000"));

                    } else if (editable.length() >= 2) {
                        if (code.startsWith("0")) {
                            Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTsubmit.setTextColor(Color.parseColor("#868789"));
                        } else {
                            Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        }
                    } else {
                        Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTsubmit.setTextColor(Color.parseColor("#868789"));
                    }
                }
            }
        });

        // Last-name watcher; it takes the access code from the other field for the length and
        // leading-zero checks.
        Etlastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String code = Etaccesscode.getText().toString();
                if (!mSession.getCloudEC()) {
                    if (editable.length() >= 1 && Etaccesscode.getText().toString().length() >= 2 && Etsitekey.getText().toString().length() >= 10 && !code.startsWith("0")) {
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
                        BTsubmit.setTextColor(Color.parseColor("#000000"));

                    } else if (editable.length() >= 1) {
                        // A non-empty name with another field not ready ticks only the name and
                        // leaves the button style unchanged.
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    } else {
                        // An emptied name loses its tick and greys the button.
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTsubmit.setTextColor(Color.parseColor("#868789"));
                    }
                } else {
                    if (editable.length() >= 1 && Etaccesscode.getText().toString().length() >= 2 && Etsitekey.getText().toString().length() >= 6 && !code.startsWith("0")) {
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
                        BTsubmit.setTextColor(Color.parseColor("#000000"));

                    } else if (editable.length() >= 1) {
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    } else {
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTsubmit.setTextColor(Color.parseColor("#868789"));
                    }
                }
            }
        });

        // This watcher runs in either mode. The first branch requires the mode's own minimum, and
        // the later branches tick only the site key field for that minimum.
        Etsitekey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The leading-zero test uses the access code field, not the text of this field.
                String code = Etaccesscode.getText().toString();
                if (editable.length() >= (mSession.getCloudEC() ? 6 : 10) && Etaccesscode.getText().toString().length() >= 2 && Etlastname.getText().toString().length() > 0 && !code.startsWith("0")) {
                    Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
                    BTsubmit.setTextColor(Color.parseColor("#000000"));
                } else if (editable.length() >= 10 && !mSession.getCloudEC()) {
                    Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                }  else if (editable.length() >= 6 && mSession.getCloudEC()) {
                    Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                } else {
                    // Example: in cloud mode a 5-character key falls past both length branches, so
                    // its tick is cleared and the button greyed.
                    Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTsubmit.setTextColor(Color.parseColor("#868789"));
                }
            }
        });

        return view;
    }

    /**
     * Only the submit button is routed to onClick; the fields react through their watchers
     * instead.
     */
    private void setonclicklistener(){
        BTsubmit.setOnClickListener(this);
    }

    /**
     * The heading and field labels are kept as locals because nothing changes them after setup,
     * except the site-key label in cloud mode.
     */
    private void int_find_view_by_ID(View view){
        TextView TVaddnewsite = (TextView)view.findViewById(R.id.TVaddnewsite);
        TextView TVsitekey = (TextView)view.findViewById(R.id.TVsitekey);
        TextView TVaccesscode = (TextView)view.findViewById(R.id.TVaccesscode);
        TextView TVlastname = (TextView)view.findViewById(R.id.TVlastname);
        TVerrormessage = (TextView)view.findViewById(R.id.TVerrormessage);
        Etsitekey = (EditText)view.findViewById(R.id.Etsitekey);
        Etaccesscode = (EditText)view.findViewById(R.id.Etaccesscode);
        Etlastname = (EditText)view.findViewById(R.id.Etlastname);
        BTsubmit= (Button)view.findViewById(R.id.BTsubmit);
        RLerrormessage = (RelativeLayout)view.findViewById(R.id.RLerrormessage);
        // Each typeface is loaded from the app's asset files every time the view is created.
        Typeface fontlatolight=Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVerrormessage.setTypeface(fontlatolight);
        Typeface fontlatoheavy=Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
        TVaddnewsite.setTypeface(fontlatoheavy);
        Typeface fontlatolight1=Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
        TVsitekey.setTypeface(fontlatolight1);
        TVlastname.setTypeface(fontlatolight1);
        TVaccesscode.setTypeface(fontlatolight1);
        // Cloud sites are identified by a 6-digit site code
        if (mSession.getCloudEC()) {
            // In cloud mode the layout's label and hint are replaced; outside cloud mode the
            // layout text stays.
            TVsitekey.setText("SITE CODE (6 digits)");
            Etsitekey.setHint("Site Code");
        }

    }

    @Override
    public void onClick(View view){
        // The readiness test is repeated here rather than read from the button's style, so nothing
        // is sent unless all three fields pass.
        if (view.getId() == R.id.BTsubmit) {
            String code = Etaccesscode.getText().toString();
            // Non-cloud mode posts straight to the legacy endpoint through postData; cloud mode
            // goes through getECToken first.
            if (!mSession.getCloudEC()) {
                if (Etaccesscode.getText().toString().length() >= 2 && Etlastname.getText().toString().length() >= 1 && Etsitekey.getText().toString().length() >= 10 && !code.startsWith("0")) {
                    // The soft keyboard is hidden only when it is accepting text and some view has
                    // focus.
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The connectivity check and the request both sit inside this null check, so
                    // if the input service is unavailable nothing is sent.
                    if (inputManager != null) {
                        if (inputManager.isAcceptingText()) {
                            if (getActivity().getCurrentFocus() != null)
                                inputManager.hideSoftInputFromWindow(getActivity()
                                        .getCurrentFocus().getWindowToken(), 0);
                        }
                        // When offline, only a toast is shown and no request is queued.
                        if (Internet.getInstance().internetConnectivity(getActivity()))
                            postData();
                        else
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (Etaccesscode.getText().toString().length() >= 2 && Etlastname.getText().toString().length() >= 1 && Etsitekey.getText().toString().length() >= 6 && !code.startsWith("0")) {
                // Cloud path: same keyboard handling, but with the 6-character site-code minimum.
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    if (inputManager.isAcceptingText()) {
                        if (getActivity().getCurrentFocus() != null)
                            inputManager.hideSoftInputFromWindow(getActivity()
                                    .getCurrentFocus().getWindowToken(), 0);
                    }
                    // A fresh token is requested on every cloud submit; the site itself is added
                    // only from the token listener.
                    if (Internet.getInstance().internetConnectivity(getActivity()))
                        getECToken();
                    else
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Each value is encoded as bytes in the platform default charset with Base64.DEFAULT, which
     * wraps long output and ends it with a newline. The server receives the encoded forms, not the
     * raw text.
     */
    private void postData(){
        final String strsitekey = Base64.encodeToString(Etsitekey.getText().toString().getBytes(), Base64.DEFAULT);
        final String straccesscode = Base64.encodeToString(Etaccesscode.getText().toString().getBytes(), Base64.DEFAULT);
        final String strname = Base64.encodeToString(Etlastname.getText().toString().getBytes(), Base64.DEFAULT);
        final String struserid = Base64.encodeToString(mSession.getuserid().getBytes(), Base64.DEFAULT);

        // The dialog cannot be cancelled by the user and stays up until a listener dismisses it.
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();
        String url;
        if (mSession.getURL().contains("https")){
            url = mSession.getURL() + "/easycode/";
        }
        else{
            url = "https://" + mSession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "addNewSite.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any exception from dismiss is swallowed, and mBar is cleared either way.
                        try {
                            mBar.dismiss();
                        }
                        catch (Exception e) {
                        }
                        finally {
                            mBar = null;
                        }
                        try {
                            JSONObject objects  = new JSONObject(response);
                            Log.e("objects",""+objects);
                            // The panel is made visible for any JSON reply; without a "flag" key
                            // it keeps whatever text it already had.
                            RLerrormessage.setVisibility(View.VISIBLE);
                            if (objects.has("flag")){
                                // Flag 0 is a rejection. The server's message is shown, and each
                                // field whose key in the reply holds a single space is cleared,
                                // untagged and greys the button. Example:
                                // {"flag":0,"access_code":" "} clears only the access code.
                                if (objects.getInt("flag")== 0){
                                    String errormessage = objects.optString("message");
                                    TVerrormessage.setText(errormessage);
                                    // optString returns an empty string for an absent key, so a
                                    // key missing from the reply never clears its field.
                                    if (objects.optString("site_key").equals(" ")){
                                        Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                                        Etsitekey.setText("");
                                        BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                                        BTsubmit.setTextColor(Color.parseColor("#868789"));
                                    }
                                    if (objects.optString("access_code").equals(" ")){
                                        Etaccesscode.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                                        Etaccesscode.setText("");
                                        BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                                        BTsubmit.setTextColor(Color.parseColor("#868789"));
                                    }
                                    if (objects.optString("lastName").equals(" ")){
                                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                                        Etlastname.setText("");
                                        BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                                        BTsubmit.setTextColor(Color.parseColor("#868789"));
                                    }
                                }else{
                                    // Flag 1 is success. Other flag values change nothing beyond
                                    // showing the panel.
                                    if (objects.getInt("flag") == 1){
                                        String errormessages = objects.optString("message");
                                        // Clearing the fields fires each watcher with empty text,
                                        // which removes every tick and greys the button.
                                        Etsitekey.setText("");
                                        Etaccesscode.setText("");
                                        Etlastname.setText("");
                                        TVerrormessage.setText(errormessages);
                                    }
                                }
                            }
                        }catch (Exception e){
                            // Unparseable JSON or any other exception is only logged, so the user
                            // sees no message.
                            Log.d( "postData","Error: " + e.getMessage() );
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBar.dismiss();
                // When the server sent a body, it is parsed as JSON and its "error" value is
                // toasted; a body that is not JSON only prints a stack trace.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    String errormessage;
                    try {
                        JSONObject object =  new JSONObject(volleyError.getMessage());
                        errormessage = object.optString("error");
                        Toast.makeText(getActivity(), errormessage, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (error instanceof NoConnectionError) {
                    // The activity is checked because the fragment may be detached when the reply
                    // arrives. Other failures, such as timeouts, show nothing in this listener.
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }
        ){

            @Override
            protected Map<String,String> getParams() {
                // Keys are the server's form field names; only the key set is logged, never the
                // encoded values.
                Map<String,String> params = new HashMap<String,String>();
                params.put("site_key",strsitekey);
                params.put("access_code",straccesscode);
                params.put("lastName",strname);
                params.put("user_id",struserid);
                Log.e("paramsaddnewsite==",""+params.keySet());
                return params;
            }


        };

        // Each attempt waits up to 50 seconds, and retry rethrows the error at once, so a failure
        // goes straight to the error listener without a second attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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

        // The request goes through the app-wide queue held by MyApplication, and only while the
        // fragment is still attached.
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Requests an access token with a client-credentials grant from the session URL plus
     * "/v2/authtoken". Only a parseable success reply leads on to addCloudSite; any failure stops
     * the add.
     */
    private void getECToken() {
        String ecsvc;
        ecsvc = mSession.getURL() + "/v2/authtoken";

        String finalUrl = ecsvc;
        StringRequest postRequest = new StringRequest(Request.Method.POST, finalUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        // A reply that is not JSON ends the flow here: no token is stored, no site
                        // is added and no message is shown.
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        // The token, its "expires_in" lifetime and the fetch time in milliseconds
                        // are stored together, so expiry can be worked out later from the fetch
                        // time. A missing or non-numeric "expires_in" gives 0, a token that counts
                        // as expired.
                        mSession.setECToken(jsonObject.optString("access_token"));

                        mSession.setECTokenTimeOut(jsonObject.optLong("expires_in"));

                        Date dateTime = new Date();
                        long longDate = dateTime.getTime();
                        mSession.setECTokenDateTime(longDate);

                        Log.d(this.getClass().getName(), "Token Returned");

                        // Called only after the token has been saved, because addCloudSite reads
                        // it from the session for its Bearer header.
                        addCloudSite();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Each toast is wrapped in try, so a detached fragment, where getActivity
                        // or getResources fails, only prints a stack trace.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            try {
                                Toast.makeText(getActivity(), new JSONObject(volleyError.getMessage()).optString("error"), Toast.LENGTH_LONG).show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        else if (error instanceof NoConnectionError) {
                            try {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        else if (error instanceof TimeoutError){
                            try {
                                Toast.makeText(getActivity(), "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {
            // Sends the grant type, a fixed site_key value and the user's credentials built from
            // the stored email and password.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                params.put("ecuser_credentials", getUserCredentials(mSession.getemail(), mSession.getpassword()));

                Log.d("getECToken",""+params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                // Basic authorization uses the app-level access string supplied by MyApplication,
                // not the user's credentials.
                headers.put("Authorization", "Basic " + getApiAccessString());
                headers.put("UserAgent", "SLCLogixServer/1.1");

                return headers;
            }
        };
        int socketTimeout = 30000;// 30 seconds
        // Volley's default policy adds timeout times the multiplier, 1, on each retry, so with 3
        // retries the attempts wait 30, 60, 120 and 240 seconds, up to 450 seconds in all.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Unlike postData, the field text is sent as entered, with no Base64, to CloudURL plus
     * "/v2/ecuser/addsite", authorised by the token getECToken stored.
     */
    private void addCloudSite() {
        final String strsitecode = Etsitekey.getText().toString();
        final String straccesscode = Etaccesscode.getText().toString();
        final String strname = Etlastname.getText().toString();

        String url;
        url = CloudURL + "/v2/ecuser/addsite";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            Log.d("objects",""+object);
                            // getString throws if "ResultDesc" is missing; that is caught below,
                            // and the user then sees nothing.
                            String errormessage = object.getString("ResultDesc");
                            RLerrormessage.setVisibility(View.VISIBLE);

                            // Any description containing "Success" counts as success; the fields
                            // are cleared, which resets ticks and the button through the watchers,
                            // and fixed text replaces the server's.
                            if (errormessage.contains("Success")){
                                Etsitekey.setText("");
                                Etaccesscode.setText("");
                                Etlastname.setText("");
                                TVerrormessage.setText("Site successfully added.");
                                TVerrormessage.setVisibility(View.VISIBLE);
                            }
                            else {
                                // Any other description, such as a rejection reason, is shown as
                                // the server wrote it.
                                TVerrormessage.setText(errormessage);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyError volleyError = null;
                // The error body is decoded as UTF-8, and the first entry of its "errors" array
                // supplies the message. Example: {"errors":[{"message":"Invalid code"}]} toasts
                // "Invalid code", while a body of another shape toasts "Add Site Error:" followed
                // by the JSON exception text.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        Log.e("Volley Error", String.valueOf(volleyError));

                        try {
                            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            JSONObject obj = new JSONObject(body);
                            String errormessage = obj.getJSONArray("errors").getJSONObject(0).getString("message");
                            Toast.makeText(getActivity(), errormessage , Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "Add Site Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (error instanceof NoConnectionError) {
                    try {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else if (error instanceof TimeoutError){
                    try {
                        Toast.makeText(getActivity(), "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        }
        ){

            @Override
            protected Map<String,String> getParams() {

                Map<String,String> params = new HashMap<String,String>();
                // The cloud endpoint uses different field names from postData's site_key,
                // access_code and lastName.
                params.put("SiteCode",strsitecode);
                params.put("TenantLastName",strname);
                params.put("AccessCode",straccesscode);

                Log.d("addCloudSite",""+params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                // The token comes from the session, so it is whatever getECToken saved just before
                // this request.
                headers.put("Authorization", "Bearer " + mSession.getECToken());
                headers.put("UserAgent", "SLCLogixServer/1.1");

                return headers;
            }

        };

        int socketTimeout = 30000;// 30 seconds
        // Zero retries means a single 30-second attempt, so a failed add is never sent again
        // automatically.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(stringRequest);

    }

    /**
     * Delegates to the application object, which supplies the string for the Basic header in
     * getECToken.
     */
    private String getApiAccessString() {
        MyApplication myApplication = MyApplication.getInstance();
        String apiAccess = myApplication.getApiAccessString();
        return apiAccess;
    }

    private String getUserCredentials(String login, String password){
        String apiUserName = "ecslc";
        Charset UTF8_CHARSET = Charset.forName("UTF-8");
        String sTmp = apiUserName + ":" + login + ":" + password;
        String credentials = android.util.Base64.encodeToString(sTmp.getBytes(UTF8_CHARSET), Base64.DEFAULT);

        return credentials;
    }
}
