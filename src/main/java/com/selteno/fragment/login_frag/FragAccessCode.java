/*
 * Lets a user enter an access code and a last name, marks both fields and the Next button as ready
 * or not while they type, and on Next either passes the values to screen 3 or checks them with the
 * server first. The site key arrives in the fragment arguments and is kept in a field for both
 * paths. When the session's cloud flag is set, the values go straight to screen 3. Otherwise
 * postData sends them Base64 encoded in a POST, and the reply either marks the code invalid on
 * this screen or opens screen 3 with the server's site key and access code.
 */
package com.selteno.fragment.login_frag;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick, switching on view id, serves the back image, the back text and the Next button, so
 * each new clickable view needs its own case there.
 */
public class FragAccessCode extends Fragment implements View.OnClickListener{

    private EditText Etenterkey, Etlastname;
    private Button BTnext;
    /**
     * Spinner shown during the validation request; whichever listener runs first dismisses it and
     * sets the field to null.
     */
    private ProgressDialog mBar;
    /**
     * Replaced in onCreateView by the caller's argument, so the empty default only holds before
     * the view is created.
     */
    private String sitekey = "";
    private ImageView IVback;
    /**
     * Supplies the cloud flag that picks the Next path and the stored host used to build the
     * request URL.
     */
    private AppSession msession;
    private TextView TVback, TVfacilitysitekey, TVenteryourtendigit, TVerrormessage;
    /**
     * RLerrormessage is hidden when a field is emptied or the server accepts a code; RLmessage
     * starts gone and is shown only for a flag 0 reply.
     */
    private RelativeLayout RLerrormessage, RLmessage;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_accesscode, container, false);
        // Views must be bound before the click listeners and text watchers below are attached,
        // since those dereference the fields.
        int_find_view_by_ID(view);
        setonclicklistenermethod();
        msession = AppSession.getInstance(getActivity());

        // The fragment must be created with arguments; if they lack "sitekey", the field becomes
        // null and postData fails when it encodes it.
        sitekey = getArguments().getString("sitekey");
        Etenterkey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String edtValue = s.toString();
                // Both session modes apply the same rules. Key "12" with last name "Li" marks both
                // fields valid and turns the button active; key "05" clears the key icon and greys
                // the button; an empty key also hides the error box.
                if(msession.getCloudEC()) {
                    // From this watcher the full ready state needs a last name of at least two
                    // characters, while the last-name watcher below needs only one.
                    if (s.length() >= 1 && Etlastname.getText().toString().length() > 1 && !edtValue.startsWith("0")) {
                        Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        BTnext.setBackgroundResource(R.drawable.buttonbackground);
                        BTnext.setTextColor(Color.parseColor("#000000"));
                    }
                    else if(s.length() >= 1){
                        // A leading zero counts as invalid here, matching the check in onClick, so
                        // the key icon and active button are removed.
                        if(edtValue.startsWith("0")) {
                            Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTnext.setTextColor(Color.parseColor("#868789"));
                        }else{
                            Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        }
                    }else {
                        Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                        RLerrormessage.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if (s.length() >= 1 && Etlastname.getText().toString().length() > 1 && !edtValue.startsWith("0")) {
                        Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        BTnext.setBackgroundResource(R.drawable.buttonbackground);
                        BTnext.setTextColor(Color.parseColor("#000000"));
                    }
                    else if(s.length() >= 1){
                        if(edtValue.startsWith("0")) {
                            Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTnext.setTextColor(Color.parseColor("#868789"));
                        }else{
                            Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        }
                    }else {
                        Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                        RLerrormessage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        Etlastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Etenterkey.getText().toString();

                if(msession.getCloudEC()) {
                    // Mirrors the key watcher from the other side: key "12" with name "L"
                    // activates the button here, because only one name character is needed.
                    if (s.length() >= 1 && Etenterkey.getText().toString().length() >= 1 && !Etenterkey.getText().toString().startsWith("0")) {
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        BTnext.setBackgroundResource(R.drawable.buttonbackground);
                        BTnext.setTextColor(Color.parseColor("#000000"));
                    }
                    else if(s.length() >= 1){
                        // Only the name icon changes; the button keeps whatever look it had
                        // before.
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    }else {
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                        RLerrormessage.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if (s.length() >= 1 && Etenterkey.getText().toString().length() >= 1 && !Etenterkey.getText().toString().startsWith("0")) {
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                        BTnext.setBackgroundResource(R.drawable.buttonbackground);
                        BTnext.setTextColor(Color.parseColor("#000000"));
                    }
                    else if(s.length() >= 1){
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    }else {
                        Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                        RLerrormessage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Binds every view field and sets typefaces from three Lato font files in assets;
     * createFromAsset throws if a file is missing, so this runs before anything else touches the
     * views.
     */
    private void int_find_view_by_ID(View view) {

        TVback = (TextView)view.findViewById(R.id.TVback);
        TVfacilitysitekey = (TextView)view.findViewById(R.id.TVfacilitysitekey);
        TVenteryourtendigit = (TextView)view.findViewById(R.id.TVenteryourtendigit);
        // These two labels are only styled, so they stay local.
        TextView TVsitekey = (TextView)view.findViewById(R.id.TVsitekey);
        TextView TVlastname = (TextView)view.findViewById(R.id.TVlastname);
        TVerrormessage = (TextView)view.findViewById(R.id.TVerrormessage);
        RLmessage = (RelativeLayout)view.findViewById(R.id.RLmessage);
        // The server message box starts gone; only a flag 0 reply makes it visible.
        RLmessage.setVisibility(View.GONE);
        Typeface typeface_Lato_Regular = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVback.setTypeface(typeface_Lato_Regular);
        TVenteryourtendigit.setTypeface(typeface_Lato_Regular);

        TVerrormessage.setTypeface(typeface_Lato_Regular);

        Typeface typeface_Lato_Heavy = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
        TVfacilitysitekey.setTypeface(typeface_Lato_Heavy);

        Typeface typeface_Lato_Light = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
        TVsitekey.setTypeface(typeface_Lato_Light);
        TVlastname.setTypeface(typeface_Lato_Light);

        IVback = (ImageView)view.findViewById(R.id.IVback);
        Etenterkey = (EditText) view.findViewById(R.id.Etenterkey);
        Etlastname = (EditText) view.findViewById(R.id.Etlastname);
        BTnext = (Button) view.findViewById(R.id.BTnext);
        RLerrormessage = (RelativeLayout) view.findViewById(R.id.RLerrormessage);

    }

    private void setonclicklistenermethod() {
        IVback.setOnClickListener(this);
        BTnext.setOnClickListener(this);
        TVback.setOnClickListener(this);
    }

    /**
     * Routes Next to validation and both back controls to the activity's back stack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BTnext:
                String key = Etenterkey.getText().toString();
                // Next proceeds only with a key of two or more characters that does not start with
                // 0 and a non-empty last name; otherwise the tap does nothing, whatever the button
                // looks like.
                if (Etenterkey.getText().toString().length() >= 2 && Etlastname.getText().toString().length() > 0 && !key.startsWith("0")) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden only when a view holds focus and the input method is
                    // taking text, so a window token is always available.
                    if (getActivity().getCurrentFocus() != null && inputManager != null && inputManager.isAcceptingText()) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    if (Internet.getInstance().internetConnectivity(getActivity())) {
                        // With the cloud flag set, no request is made here; the values as typed go
                        // straight to screen 3.
                        if(msession.getCloudEC()){
                            Bundle bundle = new Bundle();
                            bundle.putString("sitekey", sitekey);
                            bundle.putString("accesscode",  Etenterkey.getText().toString());
                            bundle.putString("lastname", Etlastname.getText().toString());
                            // This path fixes sitecode to "0" and carries the last name; the
                            // server path's bundle has neither.
                            bundle.putString("sitecode", "0");
                            ((MainActivity) getActivity()).displayScreen(3, bundle);
                        }else {
                            postData();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Both back controls share one case and pop the activity's back stack.
            case R.id.IVback:
            case R.id.TVback:
                ((MainActivity) getActivity()).popBackStack();
                break;
        }
    }

    /**
     * Encodes the site key and the two typed values, shows a blocking spinner, and queues one POST
     * whose reply decides between marking the code invalid and opening screen 3.
     */
    private void postData() {

        // Base64.DEFAULT ends its output with a newline, so each sent value ends with one; the
        // server must accept that form.
        String strsitekey = Base64.encodeToString(sitekey.getBytes(), Base64.DEFAULT);
        String straccesscode = Base64.encodeToString(Etenterkey.getText().toString().getBytes(), Base64.DEFAULT);
        String strname = Base64.encodeToString(Etlastname.getText().toString().getBytes(), Base64.DEFAULT);

        // Not cancelable, so the user cannot interact until a listener dismisses it.
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        String Http = "https://";
        String hosturl = msession.getURL();
        String Url = "";
        if(hosturl.contains("https")){
            Url = msession.getURL()+"/easycode/";
        }else{
            Url = Http + hosturl.replaceFirst("^http://", "")+"/easycode/";
        }

        // The validator script sits under the easycode path built above.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, Url + "accesscode_validator.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A failed dismiss is ignored, and the field is cleared either way so the dialog
                // is not reused.
                try {
                    mBar.dismiss();
                } catch (final Exception e) {
                } finally {
                    mBar = null;
                }

                try {

                    JSONObject objects = new JSONObject(response);
                    String op = objects.optString("message");
                    // The server message is written to the error label whatever the flag is, so a
                    // reply with any other flag, or none, only changes this text.
                    TVerrormessage.setText(op);
                    if (objects.has("flag")) {
                        // Flag 0 swaps the title to the invalid-code text, hides the instruction
                        // line, shows the message box, and resets both icons and the button to the
                        // inactive look.
                        if (objects.getInt("flag") == 0) {
                            RLerrormessage.setVisibility(View.GONE);
                            RLmessage.setVisibility(View.VISIBLE);
                            TVfacilitysitekey.setText(R.string.strInvalidCode);
                            TVenteryourtendigit.setVisibility(View.GONE);
                            Etlastname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTnext.setTextColor(Color.parseColor("#868789"));
                        } else if (objects.getInt("flag") == 1) {
                            RLerrormessage.setVisibility(View.INVISIBLE);
                            RLmessage.setVisibility(View.GONE);
                            TVfacilitysitekey.setText(getResources().getText(R.string.accesscodetitle));
                            TVenteryourtendigit.setVisibility(View.VISIBLE);
                            JSONObject jsonObject = objects.getJSONObject("result");
                            Bundle bundle = new Bundle();
                            bundle.putString("sitekey", jsonObject.getString("site_key"));
                            bundle.putString("accesscode", jsonObject.getString("access_code"));
                            ((MainActivity) getActivity()).displayScreen(3, bundle);
                        }
                    }
                } catch (Exception e) {
                    // Covers malformed JSON, a missing key and a non-integer flag alike; the
                    // message is logged only when there is one, because Log.d rejects a null
                    // message.
                    if (e.getMessage() != null) {
                        Log.d("Error: ", e.getMessage());
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Unable to validate the access code. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                } catch (final Exception e) {
                } finally {
                    mBar = null;
                }
                // A NoConnectionError shows the no-internet toast. Any other error shows a general
                // toast.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError er = new VolleyError(new String(error.networkResponse.data));
                    error = er;
                    try {
                        JSONObject object = new JSONObject(error.getMessage());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Unable to validate the access code. Please try again.", Toast.LENGTH_LONG).show();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet
                    ), Toast.LENGTH_LONG).show();
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Unable to validate the access code. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The server expects these three names, with the last name under the camel-case
                // key.
                Map<String, String> params = new HashMap<>();
                params.put("site_key", strsitekey);
                params.put("access_code", straccesscode);
                params.put("lastName", strname);
                return params;
            }
        };
        // Each attempt waits 50000 milliseconds. Because retry rethrows the error, Volley makes no
        // second attempt and passes the first timeout straight to the error listener; the reported
        // count never causes another try.
        loginRequest.setRetryPolicy(new RetryPolicy() {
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
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(loginRequest);
    }

}
