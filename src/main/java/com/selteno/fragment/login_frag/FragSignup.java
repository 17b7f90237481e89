/*
 * Signup screen that collects an email address, a country dial code and a phone number, then
 * either forwards them to screen 4 of MainActivity or first checks the email with the server.
 * onCreateView loads the country list from a bundled JSON asset into a spinner and wires text
 * watchers. Each edit or spinner choice then runs validateFields, which swaps between the two
 * phone fields and sets the Next button to its active or grey style. onClick repeats the checks on
 * its own: in cloud EC mode it forwards at once, and otherwise postData posts the email and dial
 * code and moves on only when the reply's flag is 1. str_countrycode, set by the spinner, is the
 * state that all of these paths read.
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for both back controls and the Next button. The Next button's
 * colour is only a hint, because onClick re-checks the input before acting.
 */
public class FragSignup extends Fragment implements View.OnClickListener {

    private TextView TVback,TVerrormessage;
    private ImageView IVback;
    /**
     * Etphonenumber is the masked field used for dial code 1, and Etphonenumber2 is used for every
     * other code. validateFields shows one of them and hides the other, and each bundle takes the
     * unmasked text of whichever one matches str_countrycode.
     */
    private MaskedEditText Etphonenumber,Etphonenumber2;
    private EditText Etemail;
    private Button BTnext;
    private AppSession msession;
    private Spinner sp_country_code;
    /**
     * Parsed country entries, kept in the same order as the spinner's labels so that a spinner
     * position indexes straight into this list.
     */
    private ArrayList<JSONObject> mListLocation;
    /**
     * Progress dialog for the pending verify request; both Volley callbacks dismiss it and then
     * set the field back to null.
     */
    private ProgressDialog mBar;
    /**
     * accesscode and sitekey come from the fragment arguments and are passed on unchanged.
     * str_countrycode holds the chosen dial code digits without the plus sign, or an empty string
     * while the placeholder entry is selected.
     */
    private String accesscode="",sitekey="",str_countrycode="";
    /**
     * Read from the arguments only in cloud EC mode and otherwise left empty; they are forwarded
     * only on the cloud EC path in onClick.
     */
    private String lastname = "", sitecode = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_signup, container, false);
        // The session must exist before int_find_view_by_ID runs, because that method reads the
        // stored invitation email to prefill the email field.
        msession = AppSession.getInstance(getActivity());
        int_find_view_by_ID(view);
        setonclicklistenermethod();
        mListLocation = new ArrayList<>();
        ArrayList<String> listCountry = new ArrayList<>();
        Bundle arg = getArguments();
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // bundle.
        accesscode = arg.getString("accesscode");
        sitekey = arg.getString("sitekey");
        if (msession.getCloudEC()) {
            try {
                lastname = arg.getString("lastname");
                sitecode = arg.getString("sitecode");
            } catch (Exception e) {
            }
        }
        try {
            // The whole asset is parsed in one go. A malformed file lands in the JSONException
            // handler before setAdapter, which leaves the spinner with no entries.
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray countries = obj.getJSONArray("countrycodes");
            Log.e("locationdata",""+countries);
            for(int i = 0; i < countries.length(); i++){
                JSONObject selobject = countries.getJSONObject(i);
                mListLocation.add(selobject);
                // Each label is the plus sign, the dial code, two spaces and the country name, so
                // an entry with country_code 44 and country Foo shows as "+44  Foo". The
                // JSONObject itself is stored at the same index in mListLocation.
                String selCountry = "+" + selobject.optString("country_code") + "  "
                        + selobject.optString("country");
                listCountry.add(selCountry);
            }

            ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(
                    getActivity(), R.layout.simple_spinner_item,listCountry);
            dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_country_code.setAdapter(dataAdapter3);
        }
        catch (JSONException ex) {
            if (ex.getMessage() != null) Log.d("Error: ", ex.getMessage());

        }
        // Only this phone field and the email field have watchers. Typing in either one re-runs
        // validateFields, so the icons and the Next button follow the input as it changes.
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

                // The position indexes mListLocation directly, which relies on the adapter labels
                // and the list being built in the same loop order.
                JSONObject selobj = mListLocation.get(position);
                Log.e("jsonobj==",""+selobj);
                // "Select Country" is the placeholder entry and clears the selection
                if(!selobj.optString("country").equals("Select Country")) {
                    // Stores the bare digits, for example 1 or 44. These digits later choose the
                    // phone field and are posted as User_Country_Cd.
                    str_countrycode = selobj.optString("country_code");

                    // A first pass enables the button when there are at least ten unmasked digits
                    // and the email matches. validateFields below then settles the final state for
                    // the chosen code.
                    if (!(Etphonenumber.getUnmaskedText().length() < 10) && Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                        BTnext.setBackgroundResource(R.drawable.buttonbackground);
                        BTnext.setTextColor(Color.parseColor("#000000"));
                    }

                    // The selected view is relabelled with the dial code alone, such as "+ 44",
                    // instead of the full entry text. validateFields runs only when that view is
                    // found.
                    TextView selectedText = (TextView) parent.findViewById(R.id.TVselecteditem);
                    if (selectedText != null) {
                        selectedText.setText("+ "+str_countrycode);
                        validateFields();
                    }
                }
                else {
                    // Choosing the placeholder clears the code and greys the button. onClick
                    // requires a non-empty code, so Next does nothing until a real country is
                    // picked.
                    str_countrycode = "";
                    BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTnext.setTextColor(Color.parseColor("#868789"));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return  view;
    }

    // Matches the masked US format "(123) 456 - 7890"
    private Boolean validatePhone()
    {
        // The pattern is tried against the field's displayed text with its mask characters, not
        // against the unmasked digits.
        Pattern pattern = Pattern.compile("\\(\\d{3}\\)\\s\\d{3}\\s-\\s\\d{4}");
        return pattern.matcher(Etphonenumber.getText()).find();
    }

    /**
     * Picks the phone field by dial code, then sets a valid icon on each field that passes and
     * gives the Next button its active or grey style. With code 1, both the phone pattern and the
     * email must pass for the active style. With any other code, including the empty one, only the
     * email is checked.
     */
    private void validateFields(){

        if(str_countrycode.equals("1")) {
            Etphonenumber.setVisibility(View.VISIBLE);
            Etphonenumber2.setVisibility(View.GONE);
            // There are three cases: both valid, only the email valid, or the email invalid. In
            // the last case the phone icon is cleared even when the phone matches.
            if (validatePhone()
                    && Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()
            ) {

                Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.mipmap.valid, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.mipmap.valid, 0);
                BTnext.setBackgroundResource(R.drawable.buttonbackground);
                BTnext.setTextColor(Color.parseColor("#000000"));


            } else if(!validatePhone()
                    && Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()
            ) {
                Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.mipmap.valid, 0);
                BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTnext.setTextColor(Color.parseColor("#868789"));

            }
            else {
                Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
                BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTnext.setTextColor(Color.parseColor("#868789"));

            }
        }
        else {
            // Outside code 1, the second phone field keeps the valid icon in both branches, so the
            // button's style depends on the email alone.
            Etphonenumber.setVisibility(View.GONE);
            Etphonenumber2.setVisibility(View.VISIBLE);
            if(Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                Etphonenumber2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                BTnext.setBackgroundResource(R.drawable.buttonbackground);
                BTnext.setTextColor(Color.parseColor("#000000"));
            }
            else {
                Etphonenumber2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                BTnext.setTextColor(Color.parseColor("#868789"));
            }
        }
    }

    private void int_find_view_by_ID(View view) {

        TVback = (TextView) view.findViewById(R.id.TVback);
        TVerrormessage = (TextView) view.findViewById(R.id.TVerrormessage);
        TextView TVtitle = (TextView) view.findViewById(R.id.TVtitle);
        TextView TVemail = (TextView) view.findViewById(R.id.TVemail);
        TextView TVphonenumber = (TextView) view.findViewById(R.id.TVphonenumber);
        TextView TVinvite = (TextView) view.findViewById(R.id.TVinvite_text);
        Typeface trm = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVback.setTypeface(trm);
        TVinvite.setTypeface(trm);
        Typeface trm1 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
        TVtitle.setTypeface(trm1);
        Typeface trm2 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
        TVemail.setTypeface(trm2);
        TVphonenumber.setTypeface(trm2);
        IVback = (ImageView) view.findViewById(R.id.IVback);
        Etphonenumber = (MaskedEditText) view.findViewById(R.id.Etphonenumber);
        Etphonenumber2 = (MaskedEditText) view.findViewById(R.id.Etphonenumber2);
        Etemail = (EditText) view.findViewById(R.id.Etemail);
        sp_country_code = (Spinner) view.findViewById(R.id.sp_country_code);
        BTnext = (Button) view.findViewById(R.id.BTnext);
        // Prefills the email from the invitation stored in the session; postData clears that
        // stored value once the server accepts the email.
        if(!msession.getinvitationemail().equals("")){
            Etemail.setText(msession.getinvitationemail());
            Etemail.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.valid,0);
        }
    }

    private void setonclicklistenermethod() {
        IVback.setOnClickListener(this);
        BTnext.setOnClickListener(this);
        TVback.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The back text and the back icon both pop the back stack; only BTnext runs the signup
        // checks.
        int id = view.getId();
        switch (id) {
            case R.id.TVback:
            case R.id.IVback:
                ((MainActivity) getActivity()).popBackStack();
                break;

            case R.id.BTnext: {

                if(str_countrycode.equals("1")) {
                    // For code 1, Next needs at least ten unmasked digits and a matching email.
                    // This is a length check rather than validatePhone's pattern, and the button's
                    // colour is not consulted.
                    if (!(Etphonenumber.getUnmaskedText().length() < 10) && Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches() && !str_countrycode.equals("")) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        // The keyboard is hidden only when a view has focus and the input method
                        // is accepting text, so the window token is never read from a null focus.
                        if (getActivity().getCurrentFocus() != null && inputManager != null && inputManager.isAcceptingText()) {
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }

                        if (!(Etphonenumber.getUnmaskedText().length() < 10) && !str_countrycode.equals("")) {
                            // Without connectivity a toast is shown and nothing is sent or opened.
                            if (Internet.getInstance().internetConnectivity(getActivity())) {
                                // In cloud EC mode the email is not verified here. The values,
                                // including sitecode and lastname from the arguments and an empty
                                // firstname, go straight to screen 4.
                                if (msession.getCloudEC()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("email", Etemail.getText().toString());
                                    if (str_countrycode.equals("1"))
                                        bundle.putString("phonenumber", Etphonenumber.getUnmaskedText());
                                    else
                                        bundle.putString("phonenumber", Etphonenumber2.getUnmaskedText());
                                    bundle.putString("accesscode", accesscode);
                                    bundle.putString("sitekey", sitekey);
                                    bundle.putString("sitecode", sitecode);
                                    bundle.putString("lastname", lastname);
                                    bundle.putString("firstname", "");
                                    bundle.putString("str_countrycode", str_countrycode);
                                    ((MainActivity) getActivity()).displayScreen(4, bundle);
                                } else {
                                    // Otherwise the server verifies the email first, and
                                    // postData's response handler is what opens screen 4.
                                    postData();
                                }
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                else {
                    // For any other code the phone is not checked at all; the email must match and
                    // a country must be selected.
                    if(Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches() && !str_countrycode.equals("")) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (getActivity().getCurrentFocus() != null && inputManager != null && inputManager.isAcceptingText()) {
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }

                        if (!str_countrycode.equals("")) {
                            if (Internet.getInstance().internetConnectivity(getActivity())) {
                                if (msession.getCloudEC()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("email", Etemail.getText().toString());
                                    if (str_countrycode.equals("1"))
                                        bundle.putString("phonenumber", Etphonenumber.getUnmaskedText());
                                    else
                                        bundle.putString("phonenumber", Etphonenumber2.getUnmaskedText());
                                    bundle.putString("accesscode", accesscode);
                                    bundle.putString("sitekey", sitekey);
                                    bundle.putString("sitecode", sitecode);
                                    bundle.putString("lastname", lastname);
                                    bundle.putString("firstname", "");
                                    bundle.putString("str_countrycode", str_countrycode);
                                    ((MainActivity) getActivity()).displayScreen(4, bundle);
                                } else {
                                    postData();
                                }
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void postData() {
        // The dialog cannot be cancelled, so the user waits until one of the Volley callbacks
        // dismisses it.
        mBar = new ProgressDialog(getActivity(),R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();
        String demourl = "";
        if (msession.getURL().contains("https"))
            demourl = msession.getURL() + "/easycode/";
        else
            demourl = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        String url = demourl+ "verify_email.php";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Errors from dismiss are ignored, and the field is nulled in finally, so the
                    // reference is dropped even if the dialog was already gone.
                    mBar.dismiss();
                } catch (Exception e) {
                } finally {
                    mBar = null;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    Log.e("objects", "" + object);
                    // Flag 0 shows the server's message in the error text. Flag 1 clears the
                    // stored invitation email and opens screen 4 with the email, phone, access
                    // code, site key and dial code. A missing flag or any other value leaves the
                    // screen unchanged, and a reply that is not valid JSON falls to the catch and
                    // shows the not_valid toast.
                    if (object.has("flag")) {
                        if (object.getInt("flag") == 0) {
                            TVerrormessage.setVisibility(View.VISIBLE);
                            TVerrormessage.setText(object.optString("message"));
                        } else if (object.getInt("flag") == 1) {
                            msession.setinvitationemail("");
                            TVerrormessage.setVisibility(View.GONE);
                                Bundle bundle = new Bundle();
                                bundle.putString("email", Etemail.getText().toString());
                                if (str_countrycode.equals("1"))
                                    bundle.putString("phonenumber", Etphonenumber.getUnmaskedText());
                                else
                                    bundle.putString("phonenumber", Etphonenumber2.getUnmaskedText());
                                bundle.putString("accesscode", accesscode);
                                bundle.putString("sitekey", sitekey);
                                bundle.putString("str_countrycode", str_countrycode);
                                ((MainActivity) getActivity()).displayScreen(4, bundle);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_valid), Toast.LENGTH_LONG).show();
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
                // A response body, or a NoConnectionError with none, produces a toast. Every other
                // error leaves the screen as it was, apart from closing the dialog.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volley_error = new VolleyError(new String(error.networkResponse.data));
                    String issue = volley_error.getMessage();
                    try {
                        JSONObject object1 = new JSONObject(issue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_valid), Toast.LENGTH_LONG).show();
                } else {
                    if (error instanceof NoConnectionError)
                        if (getActivity() != null) Toast.makeText(getActivity(),
                                getResources().getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the email and the dial code are posted; the phone number is not part of the
                // verify request.
                params.put("email", Etemail.getText().toString());
                params.put("User_Country_Cd", str_countrycode);

                Log.e("params==", "" + params);
                return params;
            }
        };

        // Each call reports a 50 second timeout, and retry rethrows the error it is given, so
        // Volley gives up after the first failure instead of sending the request again.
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

        // The request is queued only while the fragment is attached to an activity.
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
        }

    }

    /**
     * Reads the bundled country list into a UTF-8 string with a single read into a buffer sized by
     * available(). On an IOException it prints the stack trace and returns null.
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
