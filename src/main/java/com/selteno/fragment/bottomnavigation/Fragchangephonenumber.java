/*
 * Lets a signed-in user change the phone number stored for their account, with a country-code
 * spinner choosing between two masked input fields. onCreateView fills the spinner from a bundled
 * JSON asset, preselects the country code saved in AppSession and puts the saved number, stripped
 * of punctuation and spaces, into the matching field. Text and spinner changes run validateFields,
 * which picks the visible field and the submit button's look. A submit with at least ten unmasked
 * digits calls postData, and a success flag from the server writes the new number and country code
 * back into AppSession.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.selteno.utils.AppSession;
import com.selteno.utils.MaskedEditText;
import com.selteno.utils.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Country code "1" selects ETchangephonenumber, checked against a fixed pattern; any other code,
 * including the empty one, selects ETchangephonenumber2, which gets no format check.
 */
public class Fragchangephonenumber extends Fragment implements View.OnClickListener {

    private AppSession msession;
    private Button BTsubmit;
    /**
     * Holds the country code currently chosen, without the leading "+". It stays empty until a
     * saved code is matched or a real country is picked in the spinner, and onClick,
     * validateFields and getParams all branch on whether it equals "1".
     */
    private String str_countrycode = "";

    private TextView TVerrormessage;
    /**
     * Holds the country JSON objects in the same order as the spinner labels, so a spinner
     * position indexes straight into it.
     */
    private ArrayList<JSONObject> mListLocation;
    private ProgressDialog mBar;

    private MaskedEditText ETchangephonenumber;
    private MaskedEditText ETchangephonenumber2;

    private Spinner sp_country_code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frag_changephonenumber, container, false);
        msession = AppSession.getInstance(getActivity());
        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.strPhone_Number);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.GONE);
        int_find_view_by_ID(rootView);
        setonclicklistenermethod();

        // Rebuilt on every onCreateView, so returning to the fragment reloads the list from the
        // asset.
        mListLocation = new ArrayList<JSONObject>();
        List<String> list = new ArrayList<>();
        String newstring = msession.getphonenumber();
        // Strips every Unicode punctuation character, then spaces. A saved "(555) 123 - 4567"
        // becomes "555 123  4567" here and "5551234567" two lines down, which the masked field can
        // then lay out again.
        String stringwithoutspecialchar = newstring.replaceAll("\\p{P}", "");
        String phone_no = stringwithoutspecialchar.replace("*", "");
        String finalresult = phone_no.replace(" ", "");
        Log.e("finalresult", "" + finalresult);
        try {
            JSONObject json = new JSONObject(loadJSONFromAsset());
            JSONArray locationdata = json.getJSONArray("countrycodes");
            Log.e("locationdata", "" + locationdata);
            for (int i = 0; i < locationdata.length(); i++) {
                JSONObject jsonobj = locationdata.getJSONObject(i);
                mListLocation.add(jsonobj);
                // Builds each label as "+", the code, two spaces and the country name. The
                // preselection below rebuilds this exact string so that getPosition can find it.
                list.add("+" + jsonobj.optString("country_code") + "  " + jsonobj.optString("country"));

            }
            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_country_code.setAdapter(dataAdapter);
            Log.e("get_country_code", "" + msession.get_country_code());
            // An empty saved code skips preselection, so str_countrycode stays empty and the
            // number goes into the second field below.
            if (!msession.get_country_code().equals("")) {
                String pos = "";
                String code = "";
                // Once an entry matches, pos and code keep it for every later pass. The selection
                // and str_countrycode set at the end of the loop therefore follow the last
                // matching entry.
                for (int i = 0; i < locationdata.length(); i++) {
                    JSONObject jsonobj = locationdata.getJSONObject(i);
                    if (jsonobj.optString("country_code").equals(msession.get_country_code())) {
                        pos = "+" + jsonobj.optString("country_code") + "  " + jsonobj.optString("country");
                        code = jsonobj.optString("country_code");
                    }
                    str_countrycode = code;
                    int spinnerpos = dataAdapter.getPosition(pos);
                    sp_country_code.setSelection(spinnerpos);
                }
            }
        } catch (JSONException e) {
            if (e.getMessage() != null) {
                Log.d("Error: ", e.getMessage());
            }
        }

        // str_countrycode now holds only what the preselection found, because the spinner listener
        // is attached further down.
        if (str_countrycode.equals("1")) {
            ETchangephonenumber.setMaskedText(finalresult);
        } else {
            ETchangephonenumber2.setMaskedText(finalresult);
        }
        // Only the first field is watched. Typing in ETchangephonenumber2 does not re-run
        // validateFields.
        ETchangephonenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateFields();
            }
        });
        // The spinner also reports its current selection once it is laid out, so this runs at
        // least once and calls validateFields to show the right field for the preselected code.
        sp_country_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonobj = mListLocation.get(position);
                Log.e("jsonobj==", "" + jsonobj);
                // An entry whose name is "Select Country" clears the code and greys the button. A
                // later submit then takes the non-"1" path.
                if (!jsonobj.optString("country").equals("Select Country")) {
                    str_countrycode = jsonobj.optString("country_code");
                    // Sets the enabled look early from the digit count alone. validateFields right
                    // after can still reset it for code "1".
                    if (ETchangephonenumber.getUnmaskedText().length() >= 10) {
                        BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
                        BTsubmit.setTextColor(Color.parseColor("#000000"));
                    }
                    // Replaces the label in the collapsed spinner view with "+ " and the bare
                    // code, so the long "+code  country" text shows only in the drop-down.
                    TextView selectedText = (TextView) parent.findViewById(R.id.TVselecteditem);
                    selectedText.setText("+ " + str_countrycode);
                    validateFields();
                } else {
                    str_countrycode = "";
                    BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTsubmit.setTextColor(Color.parseColor("#868789"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    /**
     * Runs against the displayed, masked text, not the raw digits. The pattern wants three digits
     * in parentheses, a space, three digits, " - " and four digits, for example "(555) 123 -
     * 4567". find() accepts that shape anywhere in the text.
     */
    private Boolean validatePhone() {
        Pattern pattern = Pattern.compile("\\(\\d{3}\\)\\s\\d{3}\\s-\\s\\d{4}");
        Matcher matcher = pattern.matcher(ETchangephonenumber.getText());
        return matcher.find();
    }

    /**
     * Only sets which field is visible, the check icon and the button colours. The ten-digit rule
     * that actually gates submission lives in onClick.
     */
    private void validateFields() {
        if (str_countrycode.equals("1")) {
            ETchangephonenumber.setVisibility(View.VISIBLE);
            ETchangephonenumber2.setVisibility(View.GONE);
            if (validatePhone()) {
                ETchangephonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
                BTsubmit.setTextColor(Color.parseColor("#000000"));
            } else {
                ETchangephonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTsubmit.setTextColor(Color.parseColor("#868789"));
            }
        } else {

            // For any code other than "1", the check icon and enabled button look are set whatever
            // the field holds.
            ETchangephonenumber.setVisibility(View.GONE);
            ETchangephonenumber2.setVisibility(View.VISIBLE);
            ETchangephonenumber2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
            BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
            BTsubmit.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Binds the views this fragment uses and loads the two Lato fonts from assets for the heading
     * and title labels.
     */
    private void int_find_view_by_ID(View rootView) {
        TVerrormessage = (TextView) rootView.findViewById(R.id.TVerrormessage);
        TextView TVchangephonenumber = (TextView) rootView.findViewById(R.id.TVchangephonenumber);
        TextView TVtitlephonenumber = (TextView) rootView.findViewById(R.id.TVtitlephonenumber);
        Typeface Heavy = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
        TVchangephonenumber.setTypeface(Heavy);
        Typeface Light = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
        TVtitlephonenumber.setTypeface(Light);
        ETchangephonenumber = (MaskedEditText) rootView.findViewById(R.id.Etphonenumber);
        ETchangephonenumber2 = (MaskedEditText) rootView.findViewById(R.id.Etphonenumber2);
        sp_country_code = (Spinner) rootView.findViewById(R.id.sp_country_code);
        BTsubmit = (Button) rootView.findViewById(R.id.BTsubmit);
    }

    private void setonclicklistenermethod() {
        BTsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BTsubmit:
                if (str_countrycode.equals("1")) {
                    // Below ten unmasked digits the tap does nothing, even when the button looks
                    // enabled.
                    if (ETchangephonenumber.getUnmaskedText().length() >= 10) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard only when a view has focus and the input method is
                        // taking text, so the progress dialog and any server message are not
                        // covered.
                        if (getActivity().getCurrentFocus() != null && imm != null) {
                            if (imm.isAcceptingText()) {
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                        postData();
                    }
                } else {
                    if (ETchangephonenumber2.getUnmaskedText().length() >= 10) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getActivity().getCurrentFocus() != null && imm != null) {
                            if (imm.isAcceptingText()) {
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                        postData();
                    }
                }

                break;

        }
    }

    /**
     * Shows a non-cancelable spinner dialog, then queues a POST to change_phone_number.php. Both
     * response listeners dismiss the dialog and null the field.
     */
    private void postData() {
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        String strurl="";
        if(msession.getURL().contains("https")) {
            strurl = msession.getURL()+"/easycode/";
        } else {
            strurl = "https://"+msession.getURL().replaceFirst("^http://", "")+"/easycode/";
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, strurl + "change_phone_number.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // dismiss is wrapped so that an exception from it cannot stop the response
                        // handling below.
                        try {
                            mBar.dismiss();
                        }
                        catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        try {
                            JSONObject jsondata= new JSONObject(response);
                            Log.e("objects", "" + jsondata);
                            // Any "message" in the reply is shown, whatever the flag. Flag 0 shows
                            // it again, and flag 1 leaves it visible.
                            if (jsondata.has("message")) {
                                TVerrormessage.setVisibility(View.VISIBLE);
                                String login_data = jsondata.optString("message");
                                TVerrormessage.setText(login_data);
                            }
                            if (jsondata.has("flag")) {
                                if (jsondata.getInt("flag") == 0) {
                                    TVerrormessage.setVisibility(View.VISIBLE);
                                    String login_data = jsondata.optString("message");
                                    TVerrormessage.setText(login_data);
                                }
                                else if (jsondata.getInt("flag") == 1) {
                                    // On success the session stores the field's masked text, not
                                    // the digits that were sent. The next onCreateView strips that
                                    // text back to digits.
                                    TVerrormessage.setVisibility(View.VISIBLE);
                                    if(str_countrycode.equals("1")) {
                                        msession.setphonenumber(ETchangephonenumber.getText().toString());
                                        msession.set_country_code(str_countrycode);
                                        ETchangephonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    } else {
                                        msession.setphonenumber(ETchangephonenumber2.getText().toString());
                                        msession.set_country_code(str_countrycode);
                                        ETchangephonenumber2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    }
                                    BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                                    BTsubmit.setTextColor(Color.parseColor("#868789"));
                                }
                            }
                        } catch (Exception ex) {
                            if (ex.getMessage() != null) {
                                Log.d("Error: ", ex.getMessage());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            mBar.dismiss();
                        }
                        catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        // When the server answered with an error body, the body is parsed as JSON
                        // and its "error" string is toasted. The VolleyError built from the body
                        // only carries it as its message.
                        NetworkResponse response = error.networkResponse;
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volley_error = new VolleyError(new String(response.data));
                            try {
                                JSONObject jsonObj = new JSONObject(volley_error.getMessage());
                                Toast.makeText(getActivity(), jsonObj.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (error instanceof NoConnectionError) {
                            // The no-internet toast appears only for a NoConnectionError with no
                            // response body and only while the fragment is attached. Other
                            // failures show nothing.
                            if (getActivity() != null) Toast.makeText
                                    (getActivity(), getResources().getString(R.string.no_internet),
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {

            // Volley calls this while building the POST body, which is before onResponse runs.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the number comes from whichever field is shown for the selected country
                params.put("phone_number", str_countrycode.equals("1")
                        ? ETchangephonenumber.getUnmaskedText()
                        : ETchangephonenumber2.getUnmaskedText());
                params.put("user_id", msession.getuserid());
                // Because the body is built before the success handler saves the new number, this
                // still sends the number stored before the change.
                params.put("current_phone_number", msession.getphonenumber());
                // Sends the bare code, or an empty string when no country was chosen.
                params.put("User_Country_Cd", str_countrycode);
                Log.e("paramschangephonenumber", "" + params);
                return params;
            }
        };

        // Each attempt waits up to 50000 ms (50 s). getCurrentRetryCount only reports a number,
        // and retry() rethrows, so a failed attempt is not repeated.
        RetryPolicy policy = new RetryPolicy() {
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
        };
        postRequest.setRetryPolicy(policy);
        // The request is queued only while the fragment is attached. Otherwise the progress dialog
        // shown above stays on screen.
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(postRequest);
        }

    }

    /**
     * Reads countrycode.json from assets in one piece and decodes it as UTF-8. An IOException is
     * printed and turns into a null return.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("countrycode.json");
            // Sizes the buffer from available() and relies on a single read() filling it, which
            // suits a small local asset.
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
