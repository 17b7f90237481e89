/*
 * Collects a new password twice and submits it as a password reset. onCreateView reads the tenant
 * id, token and site code from the fragment arguments. It then attaches two TextWatchers that make
 * the next button clickable only while both fields are equal, at least 8 characters long and
 * contain a non-alphanumeric character. Clicking next hides the keyboard, checks connectivity,
 * disables the button and calls postresetinfo. postresetinfo sends a PUT with the URL-encoded
 * password in the path and the user id, session reset email and token as form parameters. A reply
 * containing LastPasswordResetDate switches MainActivity's screen; any other reply shows a toast.
 */
package com.selteno.fragment.login_frag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.selteno.utils.HostSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragCreatePasswordReset extends Fragment implements View.OnClickListener{

    /**
     * TVshow and TVhide work as a pair: clicking one swaps their visibility and the password
     * masking of both fields.
     */
    private TextView TVback,TVshow,TVhide;
    private ImageView IVback;
    private EditText ETenterpassword,ETverifypassword;
    private Button BTnext;
    /**
     * A new spinner dialog is made on each postresetinfo call; both Volley callbacks dismiss it
     * and set it back to null.
     */
    private ProgressDialog mBar;
    private Context mContext;
    private AppSession msession;

    private String versionname = "";
    private String strsitecode ="";
    /**
     * strtenantid and strtoken are filled from the arguments and later sent as ECUserID and
     * PasswordResetToken by getParams.
     */
    private String strtenantid = "";
    private String strtoken = "";
    private String str_title ="";
    private String str_description="";
    private String str_seemore ="";

    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_createpasswordreset, container, false);
        msession = AppSession.getInstance(getActivity());
        try {
            // If the package lookup throws NameNotFoundException, versionname keeps its empty
            // default.
            PackageInfo packageinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionname = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int_find_view_by_ID(rootView);
        setonclicklistenermethod();

        // The caller must pass arguments, because bundle is used without a null check; getString
        // returns null for any key the caller left out.
        Bundle bundle = this.getArguments();
        strtenantid = bundle.getString("tenantid");
        strtoken = bundle.getString("token");
        strsitecode = bundle.getString("sitecode");

        // setOnClickListener in setonclicklistenermethod makes a view clickable, so this line must
        // run after it for the button to start disabled.
        BTnext.setClickable(false);
        TVshow.setVisibility(View.VISIBLE);
        TVhide.setVisibility(View.INVISIBLE);

        ETenterpassword.addTextChangedListener(new TextWatcher() {

            // These are fields of the anonymous watcher and are overwritten on every edit of the
            // first field.
            String strpass ="";
            String strchecktext ="";

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // Example: "abcd1234" matches the alphanumeric pattern, so no icon is shown and
                // the button stays disabled; "abcd123!" has 8 characters and a '!', so the valid
                // icon appears.
                strpass = ETenterpassword.getText().toString();

                // valid: at least 8 characters and at least one non-alphanumeric character
                if(s.length()>=8 && !(strpass.matches("[a-zA-Z0-9]*"))){
                    ETenterpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);

                    strchecktext = ETverifypassword.getText().toString();

                    // Equality is checked against the verify field's current text, so a match here
                    // also means that field passes the same rule.
                    if(strchecktext.equals(strpass)) {
                        BTnext.setClickable(true);
                        BTnext.setBackgroundResource(R.drawable.buttonbackground);
                        BTnext.setTextColor(Color.parseColor("#000000"));
                    }else{
                        BTnext.setClickable(false);
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                    }
                }else{
                    // Clearing the icon and disabling the button happen whatever the verify field
                    // holds.
                    ETenterpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    BTnext.setClickable(false);
                    BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTnext.setTextColor(Color.parseColor("#868789"));

                }



            }

        });

        ETverifypassword.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                String strverify = ETverifypassword.getText().toString();
                // This is the mirror of the first watcher: the same length and character rule
                // applies to the verify field, then the two texts are compared.
                if (s.length()>=8 && !(strverify.matches("[a-zA-Z0-9]*"))) {

                    ETverifypassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    // Both watchers write the button state, so the last edited field decides it;
                    // either one breaking the rule or the match disables it.
                    if(ETenterpassword.getText().toString().equals(strverify)) {
                        BTnext.setClickable(true);
                        BTnext.setBackgroundResource(R.drawable.buttonbackground);
                        BTnext.setTextColor(Color.parseColor("#000000"));
                    }else{
                        BTnext.setClickable(false);
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                    }
                }else{
                    ETverifypassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    BTnext.setClickable(false);
                    BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTnext.setTextColor(Color.parseColor("#868789"));
                }
            }

        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context from onAttach is stored here.
        mContext = context;
    }

    /**
     * Binds the views and applies three Lato faces; font1 is reassigned so each group of labels
     * gets the face loaded just before it.
     */
    private void int_find_view_by_ID(View view) {

        TVback = (TextView) view.findViewById(R.id.TVback);
        TextView TVcreatepassword = (TextView) view.findViewById(R.id.TVcreatepassword);
        TextView TVpassword = (TextView) view.findViewById(R.id.TVpassword);
        TVshow = (TextView) view.findViewById(R.id.TVshow);
        TVhide = (TextView) view.findViewById(R.id.TVhide);
        TextView TVtitle = (TextView) view.findViewById(R.id.TVtitle);
        TextView TVmessage = (TextView) view.findViewById(R.id.TVmessage);

        Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");

        TVback.setTypeface(font1);
        TVtitle.setTypeface(font1);
        TVmessage.setTypeface(font1);
        font1 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
        TVcreatepassword.setTypeface(font1);
        font1 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
        TVpassword.setTypeface(font1);
        TVshow.setTypeface(font1);
        TVhide.setTypeface(font1);

        IVback = (ImageView) view.findViewById(R.id.IVback);
        ETenterpassword = (EditText) view.findViewById(R.id.ETenterpassword);
        ETverifypassword = (EditText) view.findViewById(R.id.ETverifypassword);
        BTnext = (Button) view.findViewById(R.id.BTnext);

    }

    private void setonclicklistenermethod() {
        // All five views route to the single onClick switch below.
        IVback.setOnClickListener(this);
        BTnext.setOnClickListener(this);
        TVback.setOnClickListener(this);
        TVshow.setOnClickListener(this);
        TVhide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.BTnext:

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when a focused view exists and the input method is
                // currently taking text.
                if (getActivity().getCurrentFocus() != null && imm != null && imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                // With no connection only a toast is shown, and the button keeps its enabled
                // state.
                if(Internet.getInstance().internetConnectivity(getActivity())==true){
                    try {
                        // The button is disabled before sending so a second tap cannot queue
                        // another request. The callbacks do not re-enable it; the next edit in
                        // either field recomputes it through the watchers.
                        BTnext.setClickable(false);
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                        // UnsupportedEncodingException is declared by URLEncoder.encode inside
                        // postresetinfo.
                        postresetinfo();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }
                break;
            // TVback and IVback share one branch, which casts the host to MainActivity to pop the
            // back stack.
            case R.id.TVback:
            case R.id.IVback:

                ((MainActivity) getActivity()).popBackStack();
                break;

            case R.id.TVhide:

                // Applying the password variation masks both fields again; the TVshow branch
                // applies the visible variation instead.
                ETenterpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ETverifypassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                TVhide.setVisibility(View.GONE);
                TVshow.setVisibility(View.VISIBLE);
                break;

            case R.id.TVshow:

                ETenterpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                ETverifypassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                TVhide.setVisibility(View.VISIBLE);
                TVshow.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    private void postresetinfo() throws UnsupportedEncodingException{
            // setCancelable(false) keeps the user from dismissing the spinner while the request is
            // pending.
            mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
            mBar.setCancelable(false);
            mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            mBar.show();


            // URLEncoder uses form encoding, so "abc d!12" becomes "abc+d%2112" before it is
            // appended to the path.
            String newpwd = URLEncoder.encode(ETenterpassword.getText().toString(), "utf-8");
            String baseurl = "https://" + HostSettings.host("api.example") + "/v2/ecuser/changepassword/";
            String url = baseurl+newpwd;

            // Only the base URL is logged, without the encoded password segment.
            Log.d("PostData: ", "URL: " + baseurl);

        // For a PUT, Volley builds a form-encoded body from getParams, so the three parameters
        // travel in the body and the password travels in the path.
        StringRequest postinfo = new StringRequest(Request.Method.PUT, url,


                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Any exception from dismiss is ignored, and the finally block clears mBar
                        // in every case.
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }
                        // The fragment may be detached by the time the reply arrives, and
                        // getActivity is then null.
                        if (getActivity() == null) {
                            return;
                        }


                        // Success is decided by a substring search on the raw body, not by parsing
                        // JSON.
                        if(response.contains("LastPasswordResetDate")) {
                            ((MainActivity) getActivity()).displayScreen(5, null);

                        }else{
                            Toast.makeText(getActivity(),"Unable to reset password: "+response,Toast.LENGTH_LONG).show();
                        }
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
                        if (getActivity() == null) {
                            return;
                        }

                        // The error body's bytes become a String, which is wrapped in a
                        // VolleyError only to be read back as its message and parsed as JSON. A
                        // body that is not JSON, or that has no "Message" key, throws
                        // JSONException and falls back to the generic toast.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError object = new VolleyError(new String(error.networkResponse.data));
                            try {
                                JSONObject json_object = new JSONObject(object.getMessage());

                                 String message = json_object.getString("Message");

                                Toast.makeText(getActivity(),"Unable to reset password: "+message,Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(),"Unable to reset password.",Toast.LENGTH_LONG).show();
                            }

                        }

                        else if (error instanceof NoConnectionError) {

                            // This branch is reached only when there is no response body and
                            // Volley reports no connection.
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

                        }else{
                            // Any other failure without a body, such as a timeout, gets the
                            // generic message.
                            Toast.makeText(getActivity(),"Unable to reset password.",Toast.LENGTH_LONG).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("ECUserID", strtenantid);
                // The email is read from the session when Volley builds the body, not when the
                // fragment is created.
                params.put("Email", msession.getresetemail());
                params.put("PasswordResetToken", strtoken);

                // Only the parameter names are logged, not their values.
                Log.d("params",""+params.keySet());
                return params;
            }
        };

        // retry rethrows the error, so Volley makes no second attempt, and the first failure or
        // the 50000 ms timeout goes straight to onErrorResponse.
        postinfo.setRetryPolicy(new RetryPolicy() {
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
            // MyApplication supplies the shared Volley queue that runs the request and posts the
            // callbacks to the main thread.
            MyApplication.getInstance().getRequestQueue().add(postinfo);
        }


    }
}
