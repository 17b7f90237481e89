/*
 * Collects an email address, a country code and a phone number, and checks them on screen. It then
 * posts the email and country code to a verify_email.php endpoint before moving to the next
 * screen. onCreateView binds the views, fills the country spinner from a countrycode.json asset,
 * and attaches listeners so that edits and country choices re-run validateFields, which swaps
 * between the two phone fields and restyles the next button. The chosen code lives in
 * str_countrycode, which validation, the click handler and the request all share. A click on next
 * re-checks the inputs itself; postData then sends the request with Volley, and a reply flag of 1
 * passes email, phone, code and the received arguments to MainActivity.displayScreen.
 */
package com.selteno.fragment.login_frag;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.selteno.utils.MaskedEditText;
import com.selteno.utils.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so one onClick switch serves the back image, the back text and
 * the next button.
 */
public class Frag_Validate_Email_Phone extends Fragment implements View.OnClickListener {
    private TextView TVback,TVerrormessage;
    private ImageView IVback;
    private Button BTnext;
    private Spinner sp_country_code;
    private MaskedEditText Etphonenumber,Etphonenumber2;
    private EditText Etemail;
    /**
     * Progress dialog for the request in flight; postData creates it, and either Volley callback
     * dismisses it and sets the field back to null.
     */
    private ProgressDialog mBar = null;
    private AppSession msession;
    /**
     * Country entries in asset order; index i matches item i of the spinner adapter because both
     * are filled in the same loop, so onItemSelected can look an entry up by position.
     */
    private ArrayList<JSONObject> mListLocation;
    /**
     * accesscode and sitekey come from the fragment arguments and are only passed on to the next
     * screen. str_countrycode stays empty while no country is chosen; "1" selects the masked field
     * Etphonenumber, and every other code uses Etphonenumber2.
     */
    private String accesscode="",sitekey="",str_countrycode="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.frag_validate_email_phone, container, false);
        // The session must be set before int_find_view_by_ID, which reads the stored invitation
        // email, and listeners are attached only after the views are bound.
        msession = AppSession.getInstance(getActivity());
        int_find_view_by_ID(view);
        setonclicklistenermethod();
        mListLocation = new ArrayList<JSONObject>();
        ArrayList<String> list = new ArrayList<String>();
        // The fragment must be created with arguments; if getArguments() returned null, the next
        // line would throw.
        Bundle bundle = getArguments();
        accesscode = bundle.getString("accesscode");
        sitekey = bundle.getString("sitekey");

        try {
            // Each entry in the countrycodes array supplies country_code and country; an entry
            // with code 1 is listed as "+1", two spaces, then the country name.
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray m_jArry = obj.getJSONArray("countrycodes");
            Log.e("locationdata",""+m_jArry);

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                mListLocation.add(jo_inside);
                list.add("+"+jo_inside.optString("country_code")+"  "+jo_inside.optString("country"));
            }
            //Setting adapter
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_country_code.setAdapter(dataAdapter);
        } catch (JSONException e) {
            if (e.getMessage() != null) {
                Log.d("Error: ", e.getMessage());
            }
        }

        // Each edit of the masked phone field or the email re-runs validateFields, so the icons
        // and the button look follow the text as it is typed.
        Etphonenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
               validateFields();
            }
        });

        Etemail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateFields();
            }
        });

        sp_country_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj_spinner= mListLocation.get(position);
                Log.e("jsonobj==",""+obj_spinner);
                try {
                    // The "Select Country" entry is a placeholder: it clears the code and restyles
                    // the button, and with an empty code onClick sends nothing.
                    if (!obj_spinner.optString("country").equals("Select Country")) {
                        str_countrycode = obj_spinner.optString("country_code");
                        // Restyles the button from the unmasked phone length and the email before
                        // validateFields runs; validateFields then applies its own rules and has
                        // the last word.
                        if (Etphonenumber.getUnmaskedText().length() >= 10 && Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                            BTnext.setBackgroundResource(R.drawable.buttonbackground);
                            BTnext.setTextColor(Color.parseColor("#000000"));
                        }
                        ((TextView) parent.findViewById(R.id.TVselecteditem)).setText("+ " + str_countrycode);
                        validateFields();
                    } else {
                        str_countrycode = "";
                        BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTnext.setTextColor(Color.parseColor("#868789"));
                    }
                } catch (Exception e) {
                    Log.d("Error: ", e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    private Boolean validatePhone(){
        // Searches for the masked format anywhere in the text, since find() is used rather than
        // matches(); "(555) 123 - 4567" passes, while "(555) 123 - 456" does not.
        Pattern ptr = Pattern.compile("\\(\\d{3}\\)\\s\\d{3}\\s-\\s\\d{4}");
        Matcher mtch = ptr.matcher(Etphonenumber.getText());
        if (mtch.find()){
            return true;
        }
        return false;
    }

    /**
     * Decides which phone field is visible, which fields show the valid icon and how the next
     * button looks. Only the look changes here; onClick repeats its own checks before sending
     * anything.
     */
    private void validateFields(){
        // For code "1", the button takes the buttonbackground look only when both the phone
        // pattern and the email pass; each field shows the valid icon from its own result.
        if (str_countrycode.equals("1")) {
            Etphonenumber.setVisibility(View.VISIBLE);
            Etphonenumber2.setVisibility(View.GONE);
            if (validatePhone() && Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                BTnext.setBackgroundResource(R.drawable.buttonbackground);
                BTnext.setTextColor(Color.parseColor("#000000"));
            } else if (validatePhone() && !Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTnext.setTextColor(Color.parseColor("#868789"));

            } else if (!validatePhone() && Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTnext.setTextColor(Color.parseColor("#868789"));
            } else {
                Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTnext.setTextColor(Color.parseColor("#868789"));
            }
        }else{
            Etphonenumber.setVisibility(View.GONE);
            Etphonenumber2.setVisibility(View.VISIBLE);
            if (Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                Etphonenumber2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                BTnext.setBackgroundResource(str_countrycode.equals("") ? R.drawable.aluminiumbuttonbackground : R.drawable.buttonbackground);
                BTnext.setTextColor(Color.parseColor(str_countrycode.equals("") ? "#868789" : "#000000"));
            }else {
                Etphonenumber2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTnext.setTextColor(Color.parseColor("#868789"));
            }

        }
    }

    /**
     * Binds every view and applies typefaces loaded from asset font files; the title, the labels
     * and the back text each get one of three weights.
     */
    private void int_find_view_by_ID(View view) {
        TVback = (TextView)view.findViewById( R.id.TVback);
        TVerrormessage = (TextView)view.findViewById( R.id.TVerrormessage);
        TextView tv_title = (TextView)view.findViewById( R.id.TVtitle);
        TextView tv_email = (TextView)view.findViewById( R.id.TVemail);
        TextView tv_phonenumber = (TextView)view.findViewById( R.id.TVphonenumber);
        TextView tv_invite_text = (TextView)view.findViewById( R.id.TVinvite_text);
        Typeface Lato_Regular = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVback.setTypeface(Lato_Regular);
        tv_invite_text.setTypeface(Lato_Regular);
        Typeface Lato_Heavy = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
        tv_title.setTypeface(Lato_Heavy);
        Typeface Lato_Light = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
        tv_email.setTypeface(Lato_Light);
        tv_phonenumber.setTypeface(Lato_Light);
        IVback = (ImageView) view.findViewById( R.id.IVback);
        Etphonenumber = (MaskedEditText) view.findViewById( R.id.Etphonenumber);
        Etphonenumber2 = (MaskedEditText) view.findViewById( R.id.Etphonenumber2);
        Etemail = (EditText) view.findViewById( R.id.Etemail);
        sp_country_code = (Spinner)view.findViewById( R.id.sp_country_code);
        BTnext = (Button) view.findViewById( R.id.BTnext);
        // A stored invitation email pre-fills the field with the valid icon. This runs before the
        // watchers are attached, so it does not trigger validateFields.
        if (!msession.getinvitationemail().equals("")){
            Etemail.setText(msession.getinvitationemail());
            Etemail.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.valid,0);
        }
    }
    private void setonclicklistenermethod() {
        IVback.setOnClickListener( this );
        BTnext.setOnClickListener(this);
        TVback.setOnClickListener( this );
    }

    @Override
    public void onClick(View v) {
        // Both back controls pop MainActivity's back stack.
        switch (v.getId()) {
            case R.id.IVback:
            case R.id.TVback:
                ((MainActivity) getActivity()).popBackStack();
                break;
            case R.id.BTnext:
                // Code "1" needs at least ten unmasked digits and a valid email; an unmasked
                // "5551234567" has length 10 and passes. Input that fails does nothing and shows
                // no message.
                if (str_countrycode.equals("1")){
                    if (Etphonenumber.getUnmaskedText().length()<10 || !Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches() || str_countrycode.equals("")){

                    }else {
                        // The soft keyboard is hidden before the request; the focus and manager
                        // checks skip the call when no view holds focus or no input is being
                        // accepted.
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getActivity().getCurrentFocus() != null && inputManager != null && inputManager.isAcceptingText()) {
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        if (Etphonenumber.getUnmaskedText().length()>=10 && str_countrycode.equals("")){

                        }else {
                            // Connectivity is checked before postData, so without a connection
                            // only the toast appears and no progress dialog is shown.
                            if (Internet.getInstance().internetConnectivity(getActivity())) {
                                postData();
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }else {
                    // Other codes need only a valid email and a chosen country; the number in
                    // Etphonenumber2 is not checked before sending.
                    if (!Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches() || str_countrycode.equals("")){

                    }else {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getActivity().getCurrentFocus() != null && inputManager != null && inputManager.isAcceptingText()) {
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        if (str_countrycode.equals("")){

                        }else {
                            if (Internet.getInstance().internetConnectivity(getActivity())) {
                                postData();
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
        }
    }

    private void postData() {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the Volley
        // callbacks dismisses it.
        mBar = new ProgressDialog(getActivity(),R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();
        String urltosend = null;
        if(msession.getURL().contains("https")){
            urltosend = msession.getURL()+"/easycode/";
        }else {
            urltosend = "https://"+msession.getURL().replaceFirst("^http://", "")+"/easycode/";
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urltosend + "verify_email.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any exception from dismiss is swallowed, and the finally block clears mBar
                    // either way before the body is parsed.
                    mBar.dismiss();
                } catch (Exception e) {

                } finally {
                    mBar = null;
                }
                try {
                    JSONObject objects = new JSONObject(response);
                    Log.e("objects", "" + objects);
                    // Only flags 0 and 1 change the screen: 0 shows the server message and 1 moves
                    // on. A missing or other flag, or a body that is not JSON, leaves the screen
                    // as it was apart from the dismissed dialog.
                    if (objects.has("flag")) {
                        if (objects.getInt("flag") == 0) {
                            TVerrormessage.setVisibility(View.VISIBLE);
                            TVerrormessage.setText(objects.optString("message"));
                        } else if(objects.getInt("flag") == 1) {
                            // The stored invitation email is cleared once the server accepts the
                            // address, so it no longer pre-fills this screen.
                            msession.setinvitationemail("");
                            TVerrormessage.setVisibility(View.GONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("email",Etemail.getText().toString());
                            // The phone number is taken as unmasked text from whichever field
                            // validateFields made visible.
                            if (str_countrycode.equals("1")){
                                bundle.putString("phonenumber", Etphonenumber.getUnmaskedText());
                            }else {
                                bundle.putString("phonenumber", Etphonenumber2.getUnmaskedText());
                            }
                            bundle.putString("accesscode", accesscode);
                            bundle.putString("sitekey", sitekey);
                            bundle.putString("str_countrycode", str_countrycode);
                            ((MainActivity) getActivity()).displayScreen(4, bundle);
                        }
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.d("Error: ", e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                } catch (Exception e) {

                } finally {
                    mBar = null;
                }
                // A response body or a lost connection gets a toast. Other errors leave the screen
                // unchanged apart from the dismissed dialog.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // The body is decoded with the platform default charset and parsed as JSON,
                    // with parse failures printed; the toast below is shown either way.
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        final JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_valid), Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form-encoded POST body, so the email
                // and code are read from the fields at send time. No phone number is sent in this
                // request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", Etemail.getText().toString());
                params.put("User_Country_Cd", str_countrycode);
                Log.e("params==", "" + params);
                return params;
            }
        };
        // Each attempt may run for 50000 ms, and retry rethrows the error, so a timeout goes
        // straight to the error listener without a second attempt.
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
        // The request joins the application's shared request queue only while the fragment is
        // attached to an activity.
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        }
    }

    /**
     * Reads the whole countrycode.json asset into a buffer sized by available() and decodes it as
     * UTF-8. On an IOException it returns null, and onCreateView passes that null to the
     * JSONObject constructor.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getActivity().getAssets().open("countrycode.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer,StandardCharsets.UTF_8);


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
}
