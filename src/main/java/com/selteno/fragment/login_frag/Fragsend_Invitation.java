/*
 * Builds a screen where the user enters an email address, a masked phone number and a country,
 * then posts them to a token_request.php endpoint on the server URL held in AppSession.
 * onCreateView finds the views, attaches click handlers, fills the country spinner from the
 * countrycode.json asset, and wires text watchers that restyle the send button and show valid
 * icons as the input changes. The spinner's listener keeps the chosen code in str_countrycode,
 * which the watchers, the send checks in onClick and the request parameters all read. On send,
 * onClick hides the keyboard, validates and calls postData. The reply either navigates away with a
 * bundle saying which fields were filled, or shows one of three not-found layouts.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Fragment class for Send Invitation Screen.
 *
 */
public class Fragsend_Invitation extends Fragment implements View.OnClickListener {

    private TextView TVinvitationmessage,TVusethesitekey,TVusethesitekey1,TVusethesitekeyphoneemail;
    private RelativeLayout RLmessageerrorphone,RLmessageerroremail,RLmessageerrorphoneemail;
    private TextView TVback,TVaskforinvitation;
    private Button BTsend;
    private ImageView IVback;
    private EditText Etemail;
    private MaskedEditText Etphonenumber;

    /**
     * Session singleton, read in postData to build the server base URL.
     */
    private AppSession msession;
    /**
     * Progress dialog shown while the request is in flight; both response listeners dismiss it and
     * then set this field to null.
     */
    private ProgressDialog mBar;

    private Spinner sp_country_code;
    /**
     * Country objects in the same order as the spinner's labels, so a spinner position indexes
     * straight into this list.
     */
    private ArrayList<JSONObject> mListLocation;
    /**
     * Chosen country code without a plus sign; the empty string means no country is chosen, and
     * several checks compare against it.
     */
    private String str_countrycode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_invitation, container, false);
        // Views must be found before the listeners and text watchers below touch them;
        // setonclicklistenermethod relies on the same fields.
        int_find_view_by_ID(view);
        setonclicklistenermethod();

        msession = AppSession.getInstance(getActivity());

        mListLocation = new ArrayList<>();
        // Spinner labels, filled in the same loop as mListLocation so both lists stay
        // index-aligned.
        ArrayList<String> category = new ArrayList<>();

        /** For Enable/Disable send Invitation Button **/
        Etphonenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.e("start",""+start);
                // The phone counts as complete at ten or more unmasked digits. Otherwise the else
                // branch clears the phone's valid icon.
                if(Etphonenumber.getUnmaskedText().length()>=10){

                    Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.valid,0);
                    // With a complete phone, the button turns active only once a country is chosen
                    // or the email is valid; if neither holds, this branch leaves the button's
                    // look as it was.
                    if(!str_countrycode.equals("")){
                        // The black-text background only marks the button as ready; onClick
                        // repeats its own checks and never reads the button's look.
                        BTsend.setBackgroundResource(R.drawable.buttonbackground);
                        BTsend.setTextColor(Color.parseColor("#000000"));
                    }

                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                        Etemail.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.valid,0);
                        BTsend.setBackgroundResource(R.drawable.buttonbackground);
                        BTsend.setTextColor(Color.parseColor("#000000"));
                    }


                }
                else {
                    // An incomplete phone leaves the email to decide alone: a matching email
                    // activates the button, otherwise it goes grey. Example: nine digits and an
                    // empty email field give a grey button.
                    Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                        Etemail.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.valid,0);
                        BTsend.setBackgroundResource(R.drawable.buttonbackground);
                        BTsend.setTextColor(Color.parseColor("#000000"));
                    }else {
                        BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTsend.setTextColor(Color.parseColor("#868789"));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /** For Enable/Disable send Invitation Button **/
        Etemail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                // Unlike the phone watcher, this one runs in afterTextChanged, once the edit is
                // applied; it follows the same rules with the roles of phone and email swapped.
                if (android.util.Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.valid,0);
                    BTsend.setBackgroundResource(R.drawable.buttonbackground);
                    BTsend.setTextColor(Color.parseColor("#000000"));
                    if (Etphonenumber.getUnmaskedText().length()>=10){
                        Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.valid,0);
                        if(!str_countrycode.equals("")){
                            BTsend.setBackgroundResource(R.drawable.buttonbackground);
                            BTsend.setTextColor(Color.parseColor("#000000"));
                        }
                    }
                }
                else {
                    // Invalid email: the button becomes active only for a complete phone with a
                    // chosen country, goes grey for an incomplete phone, and keeps its look for a
                    // complete phone without a country.
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
                    if (Etphonenumber.getUnmaskedText().length()>=10){
                        Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.valid,0);
                        if(!str_countrycode.equals("")){
                            BTsend.setBackgroundResource(R.drawable.buttonbackground);
                            BTsend.setTextColor(Color.parseColor("#000000"));
                        }
                    }else {
                        BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTsend.setTextColor(Color.parseColor("#868789"));
                    }

                }
            }
        });


        try {

            // The asset must hold an object with a countrycodes array whose entries supply
            // country_code and country strings.
            JSONObject jsonobject = new JSONObject(loadJSONFromAsset());

            JSONArray jarray=jsonobject.getJSONArray("countrycodes");
            Log.e("locationdata", "" + jarray);

            for(int i=0; i<jarray.length(); i++){
                JSONObject jobj = jarray.getJSONObject(i);
                mListLocation.add(jobj);
                // Label example: an entry with country_code 1 and country Canada shows as "+1
                // Canada", with two spaces between.
                category.add("+"+jobj.optString("country_code") + "  " + jobj.optString("country"));
            }

            // The closed spinner uses the app's own item layout, while the drop-down rows use the
            // platform layout.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, category);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            sp_country_code.setAdapter(dataAdapter);

        } catch (JSONException e) {
            // The null check keeps a null message from reaching Log.d.
            if((e.getMessage()!=null)){
                Log.d("Error: ", e.getMessage());
            }

        }


        sp_country_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Positions match because mListLocation and the adapter labels were filled in the
                // same loop.
                JSONObject obj =mListLocation.get(position);
                Log.e("jsonobj==",""+obj);
                // An entry whose country is "Select Country" acts as the no-choice entry: it
                // clears str_countrycode and greys the button, whatever the fields hold.
                if(!obj.optString("country").equals("Select Country")){

                    str_countrycode = obj.optString("country_code");

                    // A complete phone becomes sendable as soon as a real country is chosen;
                    // otherwise the button keeps whatever look the watchers gave it.
                    if(Etphonenumber.getUnmaskedText().length()>=10){
                        BTsend.setBackgroundResource(R.drawable.buttonbackground);
                        BTsend.setTextColor(Color.parseColor("#000000"));
                    }
                    // The selected view may lack TVselecteditem, hence the null check; when
                    // present, it shows just the code, as "+ 1", rather than the full label.
                    TextView selectText = parent.findViewById(R.id.TVselecteditem);
                    if(selectText!=null){
                        selectText.setText("+ "+str_countrycode);
                    }


                }else {

                    str_countrycode="";
                    BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTsend.setTextColor(Color.parseColor("#868789"));
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });




        return view;


    }


    /** Find id for each field **/

    private void int_find_view_by_ID(View view) {
        // Finds every view the fragment uses and applies fonts; onCreateView must call this before
        // setting any listener, since the fields stay null until then.
        TVback = (TextView) view.findViewById(R.id.TVback);
        TVaskforinvitation = (TextView) view.findViewById(R.id.TVaskforinvitation);
        TVinvitationmessage = (TextView) view.findViewById(R.id.TVinvitationmessage);
        // Labels that are only styled here are kept as locals rather than fields.
        TextView TV_emailtext = (TextView) view.findViewById(R.id.TVemail);
        TextView TV_phonetext = (TextView) view.findViewById(R.id.TVphonenumber);
        TextView TVmessage = (TextView) view.findViewById(R.id.TVmessage);
        TVusethesitekey = (TextView) view.findViewById(R.id.TVusethesitekey);
        TextView TVmessage3 = (TextView) view.findViewById(R.id.TVmessage3);
        TextView TVmessage1 = (TextView) view.findViewById(R.id.TVmessage1);

        TextView TVmessagephoneemail = (TextView) view.findViewById(R.id.TVmessagephoneemail);
        TextView TVmessagephoneemail1 = (TextView) view.findViewById(R.id.TVmessagephoneemail1);
        TVusethesitekeyphoneemail = (TextView) view.findViewById(R.id.TVusethesitekeyphoneemail);
        TVusethesitekey1 = (TextView) view.findViewById(R.id.TVusethesitekey1);
        TextView TVmessage31 = (TextView) view.findViewById(R.id.TVmessage31);

        Etemail=(EditText)view.findViewById(R.id.Etemail);
        Etphonenumber=(MaskedEditText) view.findViewById(R.id.Etphonenumber);
        sp_country_code = (Spinner) view.findViewById(R.id.sp_country_code);
        BTsend = (Button)view.findViewById(R.id.BTsend);
        IVback = (ImageView)view.findViewById(R.id.IVback);

        RLmessageerrorphone = (RelativeLayout) view.findViewById(R.id.RLmessageerrorphone);
        RLmessageerroremail = (RelativeLayout) view.findViewById(R.id.RLmessageerroremail);
        RLmessageerrorphoneemail = (RelativeLayout) view.findViewById(R.id.RLmessageerrorphoneemail);

        // All three not-found layouts start hidden; the failure branch in postData shows one of
        // them at a time.
        RLmessageerrorphone.setVisibility(View.GONE);
        RLmessageerroremail.setVisibility(View.GONE);
        RLmessageerrorphoneemail.setVisibility(View.GONE);

        // createFromAsset needs an attached fragment, because getActivity supplies the asset
        // manager; three Lato weights are loaded this way.
        Typeface face1 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");

        /** For set Simple Font **/

        TVback.setTypeface(face1);
        TVmessage.setTypeface(face1);
        TVinvitationmessage.setTypeface(face1);
        TVusethesitekey.setTypeface(face1);
        TVmessage3.setTypeface(face1);
        TVmessage1.setTypeface(face1);
        TVusethesitekey1.setTypeface(face1);
        TVmessage31.setTypeface(face1);

        TVmessagephoneemail.setTypeface(face1);
        TVmessagephoneemail1.setTypeface(face1);
        TVusethesitekeyphoneemail.setTypeface(face1);

        Typeface face3 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");

        /** For set Bold Font **/

        TVaskforinvitation.setTypeface(face3);


        Typeface face2 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");

        /** For set Light Font **/

        TV_emailtext.setTypeface(face2);
        TV_phonetext.setTypeface(face2);
    }

    /** ClickListener for each field **/

    private void setonclicklistenermethod() {
        // All six views route to the single onClick below, which tells them apart by id.
        IVback.setOnClickListener(this);
        BTsend.setOnClickListener(this);
        TVback.setOnClickListener(this);
        TVusethesitekey.setOnClickListener(this);
        TVusethesitekey1.setOnClickListener(this);
        TVusethesitekeyphoneemail.setOnClickListener(this);
    }

    /** Click Event of Views **/
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.TVback:
            case R.id.IVback:
                ((MainActivity) getActivity()).popBackStack();
                break;


            // These three links first pop this screen and then ask MainActivity for screen 1.
            case R.id.TVusethesitekeyphoneemail:
            case R.id.TVusethesitekey1:
            case R.id.TVusethesitekey:
                ((MainActivity) getActivity()).popBackStack();
                ((MainActivity) getActivity()).displayScreen(1, null);
                break;


            case R.id.BTsend:

                /** Hide Keyboard **/

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // getCurrentFocus can return null when nothing has focus, and the window-token
                // lookup needs a focused view.
                if (getActivity().getCurrentFocus() != null) {
                    if (inputMethodManager != null && inputMethodManager.isAcceptingText()) {
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }

                /** Check Validation True Or False **/

                try {
                    // Rejects only when the phone is empty and the email does not match, so a
                    // phone with 1 to 9 digits or a valid email alone lets the send continue.
                    // Example: five digits and an empty email pass this check and are posted.
                    if (Etphonenumber.getUnmaskedText().length() == 0 &&
                            !android.util.Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                        return;
                    }
                    // A complete phone without a chosen country is rejected silently, with no
                    // message shown to the user.
                    if(Etphonenumber.getUnmaskedText().length()>=10 &&str_countrycode.equals("")){
                        return;
                    }

                } catch (Exception e) {
                    // Leaving the switch here ends onClick without posting, just as the returns
                    // above do.
                    break;
                }

                // The request is queued only when Internet reports a connection; otherwise a short
                // toast is shown instead.
                if (Internet.getInstance().internetConnectivity(getActivity())) {
                    postData();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }



    }

    /** For send Email Or Number using webservice **/

    private void postData() {
        // Not cancelable, so back presses and outside touches do not close it; only the response
        // listeners dismiss it.
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        String BASE_URL;
        if (msession.getURL().contains("https")) {
            BASE_URL = msession.getURL() + "/easycode/";
        } else {
            BASE_URL = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BASE_URL + "token_request.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Any exception from dismiss is ignored, and finally clears the field whether
                    // or not the dismiss succeeded.
                    mBar.dismiss();
                } catch (Exception ignored) {
                } finally {
                    mBar = null;
                }

                try {
                    JSONObject object = new JSONObject(response);
                    Log.e("objects",""+object);
                    TVinvitationmessage.setVisibility(View.VISIBLE);

                    // Only a flag of exactly "1" navigates away; any other value, including a
                    // missing flag read as "", takes the not-found branch.
                    if (object.optString("flag").equals("1")) {

                        // The branch follows raw field lengths, not validity: email text with an
                        // empty phone gives "email", phone digits with an empty email give
                        // "phone", and anything else, including both fields filled, gives
                        // "phoneemail". MainActivity then replaces this screen with screen 18,
                        // carrying that key.
                        if (Etemail.getText().length()>0 && Etphonenumber.getUnmaskedText().length() == 0) {

                            Bundle bundle = new Bundle();
                            bundle.putString("checkscreen", "email");
                            ((MainActivity) getActivity()).popBackStack();
                            ((MainActivity) getActivity()).displayScreen(18, bundle);

                        }
                        else if (Etphonenumber.getUnmaskedText().length() >0 && Etemail.getText().length()==0) {

                            Bundle bundle = new Bundle();
                            bundle.putString("checkscreen", "phone");
                            ((MainActivity) getActivity()).popBackStack();
                            ((MainActivity) getActivity()).displayScreen(18, bundle);

                        } else {

                            Bundle bundle = new Bundle();
                            bundle.putString("checkscreen", "phoneemail");
                            ((MainActivity) getActivity()).popBackStack();
                            ((MainActivity) getActivity()).displayScreen(18, bundle);

                        }

                    } else {

                        Log.e("else block","else");
                        // Same three-way split as above. Each branch shows the matching not-found
                        // layout, retitles the header, greys the button and clears both valid
                        // icons, so the button turns active again only after the watchers see a
                        // field change.
                        if (Etemail.getText().length()>0 && Etphonenumber.getUnmaskedText().length() == 0) {
                            RLmessageerroremail.setVisibility(View.VISIBLE);
                            RLmessageerrorphone.setVisibility(View.GONE);
                            RLmessageerrorphoneemail.setVisibility(View.GONE);

                            TVinvitationmessage.setVisibility(View.GONE);
                            TVaskforinvitation.setText(R.string.strAccountNotFound);
                            BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTsend.setTextColor(Color.parseColor("#868789"));

                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
                            Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);

                        }
                        else if (Etphonenumber.getUnmaskedText().length() >0 && Etemail.getText().length()==0) {

                            TVinvitationmessage.setVisibility(View.GONE);
                            RLmessageerroremail.setVisibility(View.GONE);
                            RLmessageerrorphoneemail.setVisibility(View.GONE);
                            RLmessageerrorphone.setVisibility(View.VISIBLE);
                            TVaskforinvitation.setText(R.string.strAccountNotFound);
                            BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTsend.setTextColor(Color.parseColor("#868789"));
                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
                            Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);

                        } else {
                            TVinvitationmessage.setVisibility(View.GONE);
                            RLmessageerroremail.setVisibility(View.GONE);
                            RLmessageerrorphone.setVisibility(View.GONE);
                            RLmessageerrorphoneemail.setVisibility(View.VISIBLE);
                            TVaskforinvitation.setText(R.string.strAccountNotFound);
                            BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                            BTsend.setTextColor(Color.parseColor("#868789"));

                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
                            Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);

                        }

                    }

                } catch (Exception e) {
                    // Any failure while parsing the reply or updating the views is only logged
                    // here.
                    if((e.getMessage()!=null)){
                        Log.d("Error: ", e.getMessage());
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same dismissal as in onResponse, so the field is null again after either
                // listener runs.
                try {
                    mBar.dismiss();
                } catch (Exception ignored) {
                } finally {
                    mBar = null;
                }

                // An error body is decoded with the platform default charset and parsed as JSON; a
                // parse failure only prints its stack trace.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        new JSONObject(volleyError.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    // Checked because the fragment may be detached by the time Volley reports the
                    // error, and both the toast and getResources need an attached fragment.
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls this while building the POST body, so the values are read from the
                // fields at that moment; the country code is an empty string when no country is
                // chosen.
                Map<String, String> params = new HashMap<>();

                params.put("phone_number", Etphonenumber.getUnmaskedText());
                params.put("email_address", Etemail.getText().toString());
                params.put("User_Country_Cd", str_countrycode);
                Log.e("param send", "" + params);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt gets a 50000 ms timeout.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing ends the request at its first timeout or error, so Volley sends it
                // only once and passes the failure on to the error listener.
                throw error;
            }
        });

        if (getActivity() != null) {
            // Queued on the application-wide Volley queue, and only while the fragment is still
            // attached to an activity.
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        }

    }

    public String loadJSONFromAsset() {
        // Reads the whole countrycode.json asset into one buffer sized by available() and decodes
        // it as UTF-8; returns null if the asset cannot be opened or read.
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
