/*
 * Collects an email address and a phone number and posts them, with the invitation code from the
 * fragment arguments, to a renew_token.php endpoint on the session's server. onCreateView reads
 * the arguments, binds the views, fills a country-code spinner from a bundled JSON asset and
 * attaches listeners that call validateFields, which recolours the send button as a hint. onClick
 * hides the keyboard, checks the inputs and calls postData. On success the response either
 * switches the form to a not-found state or pops this fragment and opens screen 18. The selected
 * country code in str_countrycode decides which phone field is shown, checked and sent.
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

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.utils.AppSession;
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

public class FragExpiredToken extends Fragment implements View.OnClickListener {

    private TextView TVback, TVtitle;
    private ImageView IVback;
    private Button BTsend;
    /**
     * Progress dialog for the running request; each listener dismisses it and sets it to null, so
     * a new one is built for every send.
     */
    private ProgressDialog mBar;
    private AppSession msession;
    /**
     * Two phone inputs: Etphonenumber is used when the country code is "1" and is checked against
     * a fixed mask pattern; Etphonenumber2 is used for every other code and only its unmasked
     * digits are sent.
     */
    private MaskedEditText Etphonenumber,Etphonenumber2;
    private EditText Etemail;
    private Spinner sp_country_code;
    /**
     * Parsed country entries in the same order as the spinner labels, so a spinner position
     * indexes straight into this list.
     */
    private ArrayList<JSONObject> mListLocation;
    /**
     * token_code comes from the arguments and is sent as invitation_code; str_countrycode is ""
     * until a real country is picked, and "1" switches the form to the masked phone field.
     */
    private String token_code = "", str_countrycode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_expired_token, container, false);
        msession = AppSession.getInstance(getActivity());

        // The arguments are expected to hold a "jsondata" JSON string and a "token_code"; jsondata
        // is parsed only to be logged, and a malformed value is caught and printed without
        // stopping the view setup.
        try {
            Bundle mArgs = getArguments();
            String jsonData = mArgs.getString("jsondata");
            token_code = mArgs.getString("token_code");

            JSONObject jsonObject = new JSONObject(jsonData);
            Log.e("jsonObject", "" + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Views must be bound before listeners are set or the adapter is attached, because both
        // steps use the fields filled here.
        int_find_view_by_ID(v);
        setonclicklistenermethod();

        mListLocation = new ArrayList<>();
        ArrayList<String> mList = new ArrayList<String>();
        // Builds one label per entry in the asset's "countrycodes" array, for example an entry
        // with country_code "44" becomes "+44  " followed by the country name; a JSON error leaves
        // the spinner without an adapter.
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray mArrayLocation = obj.getJSONArray("countrycodes");
            Log.e("locationdata", "" + mArrayLocation);

            for (int i = 0; i < mArrayLocation.length(); i++) {
                JSONObject objdata = mArrayLocation.getJSONObject(i);
                mListLocation.add(objdata);
                mList.add("+" + objdata.optString("country_code") + "  " + objdata.optString("country"));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, mList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_country_code.setAdapter(adapter);
        } catch (JSONException e) {
            if (e.getMessage() != null) Log.d("Error: ", e.getMessage());
        }


        // Only the masked field and the email field revalidate on every edit; typing in
        // Etphonenumber2 does not trigger validateFields.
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
                // The position maps directly to mListLocation because both lists were filled in
                // the same loop.
                JSONObject jsonobj = mListLocation.get(position);
                Log.e("jsonobj==", "" + jsonobj);
                // An entry named "Select Country" acts as the no-choice placeholder: it clears the
                // code and greys the button instead of validating.
                if (!jsonobj.optString("country").equals("Select Country")) {
                    str_countrycode = jsonobj.optString("country_code");

                    // Turns the button active when at least ten phone digits are entered; the
                    // validateFields call below can set it back to grey.
                    if (Etphonenumber.getUnmaskedText().length() >= 10) {
                        BTsend.setBackgroundResource(R.drawable.buttonbackground);
                        BTsend.setTextColor(Color.parseColor("#000000"));
                    }

                    ((TextView) parent.findViewById(R.id.TVselecteditem)).setText("+ " + str_countrycode);
                    validateFields();
                } else {
                    str_countrycode = "";
                    BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTsend.setTextColor(Color.parseColor("#868789"));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        return v;
    }

    /**
     * Returns true when the masked text contains the form "(ddd) ddd - dddd", for example "(555)
     * 123 - 4567"; find() accepts the pattern anywhere in the text.
     */
    private Boolean validatePhone() {
        Pattern Phonepattern = Pattern.compile("\\(\\d{3}\\)\\s\\d{3}\\s-\\s\\d{4}");
        Matcher Phonematcher = Phonepattern.matcher(Etphonenumber.getText());
        return Phonematcher.find();
    }

    /**
     * Only changes icons and button colours; it does not block sending, which onClick checks
     * separately.
     */
    private void validateFields() {
        // With code "1" both the phone pattern and a valid email are needed for the active button;
        // a valid email alone marks only the email field.
        if (str_countrycode.equals("1")) {
            Etphonenumber.setVisibility(View.VISIBLE);
            Etphonenumber2.setVisibility(View.GONE);
            if (validatePhone() && android.util.Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                BTsend.setBackgroundResource(R.drawable.buttonbackground);
                BTsend.setTextColor(Color.parseColor("#000000"));
            } else if (!validatePhone() && android.util.Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTsend.setTextColor(Color.parseColor("#868789"));
            } else {
                Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTsend.setTextColor(Color.parseColor("#868789"));
            }
        } else {

            // For any other code, or no code yet, only the email is checked; Etphonenumber2 gets
            // the valid icon in both branches whatever it contains.
            Etphonenumber.setVisibility(View.GONE);
            Etphonenumber2.setVisibility(View.VISIBLE);
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                Etphonenumber2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                BTsend.setBackgroundResource(R.drawable.buttonbackground);
                BTsend.setTextColor(Color.parseColor("#000000"));
            } else {
                Etphonenumber2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTsend.setTextColor(Color.parseColor("#868789"));
            }
        }
    }

    private void int_find_view_by_ID(View v) {
        TVback = v.findViewById(R.id.TVback);
        TVtitle = v.findViewById(R.id.TVtitle);
        TextView TVexpiredmessage = v.findViewById(R.id.TVexpiredmessage);
        TextView TVemail = v.findViewById(R.id.TVemail);
        TextView TVphonenumber = v.findViewById(R.id.TVphonenumber);


        // Fonts are loaded from assets on every view creation; the message and field labels are
        // local because only their typeface is set.
        Typeface lato_regular = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVback.setTypeface(lato_regular);
        TVexpiredmessage.setTypeface(lato_regular);

        Typeface lato_heavy = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
        TVtitle.setTypeface(lato_heavy);

        Typeface lato_light = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
        TVemail.setTypeface(lato_light);
        TVphonenumber.setTypeface(lato_light);

        IVback = v.findViewById(R.id.IVback);
        Etphonenumber = v.findViewById(R.id.Etphonenumber);
        Etphonenumber2 = v.findViewById(R.id.Etphonenumber2);
        Etemail = v.findViewById(R.id.Etemail);
        sp_country_code = v.findViewById(R.id.sp_country_code);

        BTsend = v.findViewById(R.id.BTsend);
    }

    private void setonclicklistenermethod() {
        IVback.setOnClickListener(this);
        BTsend.setOnClickListener(this);
        TVback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both back controls pop the fragment through MainActivity, so the hosting activity must
        // be a MainActivity.
        switch (v.getId()) {
            case R.id.IVback:
            case R.id.TVback:
                ((MainActivity) getActivity()).popBackStack();
                break;
            case R.id.BTsend:
                // Both branches hide the soft keyboard first, so the progress dialog and any
                // result are not covered.
                if (str_countrycode.equals("1")) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null && imm != null && imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    // With code "1" a send goes ahead when the phone has any digit or the email is
                    // valid; an empty phone with an invalid email returns silently.
                    if ((Etphonenumber.getUnmaskedText().length() == 0 && !android.util.Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches())
                            || (Etphonenumber.getUnmaskedText().length() >= 10 && str_countrycode.equals(""))) {
                        return;
                    } else {
                        postData();
                    }

                } else {
                    InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null && imm1 != null && imm1.isAcceptingText()) {
                        imm1.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    // For other codes a valid email is required; an invalid email returns without
                    // feedback.
                    if (!android.util.Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()
                            || (Etphonenumber.getUnmaskedText().length() >= 10 && str_countrycode.equals(""))) {
                        return;
                    } else {
                        postData();
                    }

                }
                break;
        }
    }

    private void postData() {
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        String url = "";
        if (msession.getURL().contains("https")) {
            url = msession.getURL() + "/easycode/";
        } else {
            url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }

        StringRequest postRequest = new StringRequest(Request.Method.POST, url + "renew_token.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // dismiss is wrapped because the dialog's window may be gone when the
                        // reply arrives; the finally step clears the field either way.
                        try {
                            if (mBar != null) {
                                mBar.dismiss();
                            }
                        } catch (Exception ignore) {
                        } finally {
                            mBar = null;
                        }

                        // response
                        try {
                            JSONObject objects = new JSONObject(response);
                            Log.e("objects", "" + objects);
                            // A reply without a "flag" key changes nothing on screen; flag 0 means
                            // the account was not found and any other value leads to the next
                            // screen.
                            if (objects.has("flag")) {
                                if (objects.getInt("flag") == 0) {
                                    // The not-found state greys the button and removes valid
                                    // icons: only from the email when the phone is empty, only
                                    // from the phone when the email is empty, or from both.
                                    if (str_countrycode.equals("1")) {
                                        TVtitle.setText(getResources().getText(R.string.Account_Not_Found));
                                        BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                                        BTsend.setTextColor(Color.parseColor("#868789"));
                                        if (Etemail.getText().length() > 0 && Etphonenumber.getUnmaskedText().length() == 0) {
                                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        } else if (Etphonenumber.getUnmaskedText().length() > 0 && Etemail.getText().length() == 0) {
                                            Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        } else {
                                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                            Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        }
                                    } else {
                                        TVtitle.setText(getResources().getText(R.string.Account_Not_Found));
                                        BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                                        BTsend.setTextColor(Color.parseColor("#868789"));
                                        if (Etemail.getText().length() > 0 && Etphonenumber2.getUnmaskedText().length() == 0) {
                                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        } else if (Etphonenumber2.getUnmaskedText().length() > 0 && Etemail.getText().length() == 0) {
                                            Etphonenumber2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        } else {
                                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                            Etphonenumber2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        }
                                    }
                                } else {
                                    // The "checkscreen" value tells screen 18 which contact the
                                    // user gave: "email" when only the email is filled, "phone"
                                    // when only the phone is filled, and "phoneemail" otherwise.
                                    if (str_countrycode.equals("1")) {
                                        TVtitle.setText(getResources().getText(R.string.Expired_Authorization_Code));
                                        if (Etemail.getText().length() > 0 && Etphonenumber.getUnmaskedText().length() == 0) {
                                            // popBackStack runs before displayScreen, so this
                                            // fragment is replaced rather than left under the next
                                            // screen.
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putString("checkscreen", "email");
                                            ((MainActivity) getActivity()).popBackStack();
                                            ((MainActivity) getActivity()).displayScreen(18, bundle1);
                                        } else if (Etphonenumber.getUnmaskedText().length() > 0 && Etemail.getText().length() == 0) {
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putString("checkscreen", "phone");
                                            ((MainActivity) getActivity()).popBackStack();
                                            ((MainActivity) getActivity()).displayScreen(18, bundle1);
                                        } else {
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putString("checkscreen", "phoneemail");
                                            ((MainActivity) getActivity()).popBackStack();
                                            ((MainActivity) getActivity()).displayScreen(18, bundle1);
                                        }
                                    } else {
                                        TVtitle.setText(getResources().getText(R.string.Expired_Authorization_Code));
                                        if (Etemail.getText().length() > 0 && Etphonenumber2.getUnmaskedText().length() == 0) {
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putString("checkscreen", "email");
                                            ((MainActivity) getActivity()).popBackStack();
                                            ((MainActivity) getActivity()).displayScreen(18, bundle1);
                                        } else if (Etphonenumber2.getUnmaskedText().length() > 0 && Etemail.getText().length() == 0) {
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putString("checkscreen", "phone");
                                            ((MainActivity) getActivity()).popBackStack();
                                            ((MainActivity) getActivity()).displayScreen(18, bundle1);
                                        } else {
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putString("checkscreen", "phoneemail");
                                            ((MainActivity) getActivity()).popBackStack();
                                            ((MainActivity) getActivity()).displayScreen(18, bundle1);
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Any parsing or UI exception in the response path is only logged, so
                            // a malformed reply leaves the form as it was after the dialog closes.
                            if (e.getMessage() != null) Log.d("Error: ", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (mBar != null) {
                                mBar.dismiss();
                            }
                        } catch (Exception ignore) {
                        } finally {
                            mBar = null;
                        }

                        // A JSON reply body's message or a missing connection is shown to the
                        // user; other failures just close the dialog.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {

                            // The body bytes are decoded with the platform default charset and
                            // passed through a VolleyError only to be read back as its message; a
                            // reply without "message" shows an empty toast.
                            String jsonError = new String(networkResponse.data);
                            VolleyError er = new VolleyError(jsonError);
                            try {
                                JSONObject jsonObject = new JSONObject(er.getMessage());
                                Toast.makeText(getActivity(), "" + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            // The getActivity check keeps the toast from running after the
                            // fragment has been detached.
                            if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("invitation_code", token_code);
                params.put("email_address", Etemail.getText().toString());
                // The phone value comes from whichever field is visible for the selected code,
                // matching the split used in validateFields and onClick.
                if (str_countrycode.equals("1")) {
                    params.put("phone_number", Etphonenumber.getUnmaskedText());
                } else {
                    params.put("phone_number", Etphonenumber2.getUnmaskedText());
                }
                params.put("User_Country_Cd", str_countrycode);
                // only the parameter names are logged, never the invitation code or contact data
                Log.e("param renew", "" + params.keySet());
                return params;
            }

        };
        // The timeout is 50000 milliseconds, and retry rethrows at once, so a failed attempt goes
        // straight to the error listener without a second try despite the large retry count.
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
                throw error;
            }
        });

        // The request is queued only while the fragment is attached; otherwise the dialog stays
        // shown with nothing to dismiss it.
        if (getActivity() != null) MyApplication.getInstance().getRequestQueue().add(postRequest);
    }


    /**
     * Reads the whole countrycode.json asset into a UTF-8 string, using available() as the buffer
     * size and a single read call; it returns null on an IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("countrycode.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
