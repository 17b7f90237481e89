/*
 * Lets the user enter an email address and a masked phone number, restyles the field icons and the
 * send button as either input changes, and on send posts the email to verify_email.php under a URL
 * built from the session's stored address. onCreateView binds the views and click listeners first,
 * then attaches two TextWatchers that share the same button-styling rules, so whichever field
 * changed last decides how the button looks. The click handler checks both fields again before
 * calling postData. postData shows a blocking spinner held in mBar, and both Volley callbacks
 * dismiss it. The back controls and the site-key link hand navigation to the hosting MainActivity.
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
import com.selteno.utils.MaskedEditText;
import com.selteno.utils.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragActivity_Not_Found extends Fragment implements View.OnClickListener {

    private EditText Etemail;
    private MaskedEditText Etphonenumber;
    private Button BTsend;
    private TextView TVback, TVusethesitekey;
    private ImageView IVback;
    /**
     * Spinner for a single request; both the success and error callbacks dismiss it and reset it
     * to null.
     */
    private ProgressDialog mBar;
    private AppSession msession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*initialise layout*/
        View view = inflater.inflate(R.layout.frag_activity_not_found, container, false);
        // Views must be bound before the listeners are registered and before the watchers below
        // use Etemail, Etphonenumber and BTsend, otherwise those fields are still null.
        int_find_view_by_ID(view);
        setonclicklistenermethod();
        msession=AppSession.getInstance(getActivity());

        Etphonenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("start", "" + start);
                // start is the index where the edit begins, so 15 means the sixteenth character is
                // being typed, the same length the email watcher tests with >= 16; with a matching
                // email as well, the button takes its active look.
                if (start == 15 && Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches())
                {
                    Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    BTsend.setBackgroundResource(R.drawable.buttonbackground);
                    BTsend.setTextColor(Color.parseColor("#000000"));
                }
                else  if (start == 15)
                {
                    // Phone complete but email not matching: only the phone field gets the valid
                    // icon, and the button keeps whatever styling it already had.
                    Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                }
                else {
                    // Any other edit position, such as deleting back below sixteen characters,
                    // clears the icon and dims the button.
                    Etphonenumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTsend.setTextColor(Color.parseColor("#868789"));
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        Etemail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher: at least 16 masked phone characters plus an email
                // matching Android's EMAIL_ADDRESS pattern gives the active button look.
                if (Etphonenumber.getText().toString().length()>=16 && Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches())
                {
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    BTsend.setBackgroundResource(R.drawable.buttonbackground);
                    BTsend.setTextColor(Color.parseColor("#000000"));
                }
                else if( Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches())
                {
                    // A matching email with an incomplete phone only marks the email field; the
                    // button is left as the phone watcher last set it.
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);

                }

                else {
                    // A non-matching email clears its icon and dims the button, whatever the phone
                    // field holds.
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    BTsend.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTsend.setTextColor(Color.parseColor("#868789"));
                }

            }
        });
        return  view;
    }

    /*
     *-----------------------------------------------------------------------------------
     * This method is used find ellement by ID
     *-----------------------------------------------------------------------------------
     */
    private void int_find_view_by_ID(View view)
    {
        TVback= (TextView) view.findViewById(R.id.TVback);
        TextView TVmessage= (TextView)view.findViewById(R.id.TVmessage);
        TextView TVmessage3= (TextView)view.findViewById(R.id.TVmessage3);
        TVusethesitekey= (TextView)view.findViewById(R.id.TVusethesitekey);
        TextView TVtitle= (TextView)view.findViewById(R.id.TVtitle);
        TextView TVexpiredmessage= (TextView)view.findViewById(R.id.TVexpiredmessage);
        TextView TVemail= (TextView)view.findViewById(R.id.TVemail);
        TextView TVphonenumber=(TextView)view.findViewById(R.id.TVphonenumber);
        // Needs the fragment to be attached, because the fonts are loaded from the activity's
        // assets; each label group gets one of three Lato weights.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVback.setTypeface(typeface);
        TVexpiredmessage.setTypeface(typeface);
        TVmessage.setTypeface(typeface);
        TVmessage3.setTypeface(typeface);
        TVusethesitekey.setTypeface(typeface);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
        TVtitle.setTypeface(typeface);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
        TVemail.setTypeface(typeface);
        TVphonenumber.setTypeface(typeface);


        IVback= (ImageView)view.findViewById(R.id.IVback);
        Etphonenumber= (MaskedEditText)view.findViewById(R.id.Etphonenumber);
        Etemail= (EditText)view.findViewById(R.id.Etemail);
        BTsend= (Button)view.findViewById(R.id.BTsend);
    }

    /*
     *------------------------------------------------------------------------------------
     * This method is used for click listeners
     *------------------------------------------------------------------------------------
     */

    private void setonclicklistenermethod()
    {
        IVback.setOnClickListener(this);
        BTsend.setOnClickListener(this);
        TVback.setOnClickListener(this);
        TVusethesitekey.setOnClickListener(this);

    }

    /*
     *----------------------------------------------------------------------------
     * This method is used to switch the case
     * ---------------------------------------------------------------------------
     * @param view it takes onclick of components
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.BTsend:

                // The styling above is only a visual hint; this check is what gates the request.
                // It needs at least 10 characters after the mask is removed and a matching email,
                // and if either test fails the click does nothing.
                if (Etphonenumber.getUnmaskedText().length() >=10 && Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches())
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Only when some view has focus:
                    if (getActivity().getCurrentFocus() != null && imm != null)
                    {
                        // The keyboard is hidden only when a view has focus and input is being
                        // accepted, so that getWindowToken is never called on a null focus.
                        if (imm.isAcceptingText()) // verify if the soft keyboard is open
                        {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    }

                    postData();

                }

                break;
            case R.id.TVback:
            // The text and image back controls share one branch, which pops the back stack through
            // the host; the host must be a MainActivity or the cast throws.
            case R.id.IVback:

                ((MainActivity)getActivity()).popBackStack();
                break;

            case R.id.TVusethesitekey: //click listener for usethesitekey .
                ((MainActivity)getActivity()).displayScreen(1,null);
                break;

        }
    }

    /**
     * Sends the entered email as a POST form field and reports the outcome through Volley
     * callbacks on the main thread, with a non-cancelable spinner in between.
     */
    private void postData() {

        /*progress bar*/
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        // The spinner is not cancelable, so it stays on screen until one of the callbacks
        // dismisses it.
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();
        String url;
        if (msession.getURL().contains("https"))
        {
            url = msession.getURL() + "/easycode/";
        }
        else {
            url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, url + "verify_email.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        // Dismissing is wrapped so that an exception from the dialog cannot stop
                        // the response handling, and mBar is cleared either way.
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        try {
                            // A body that is not JSON, or a flag that is not an integer, lands in
                            // the catch below and is only logged.
                            JSONObject obj = new JSONObject(response);

                            Log.e("objects", "" + obj);
                            if (obj.has("flag")) {
                                int flag = obj.getInt("flag");
                                if (flag != 0) {
                                    obj.getInt("flag");
                                }
                            }


                        } catch (Exception e) {
                            if (e.getMessage() != null) {

                                Log.d("Error: ", e.getMessage());

                            }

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
                        // A reply that carries a body means the server answered with an error
                        // status; not_valid is shown whatever the body contains.
                        if (error.networkResponse != null
                                && error.networkResponse.data != null) {
                            VolleyError er = new VolleyError(new String(error.networkResponse.data));
                            error = er;
                            try {
                                JSONObject jObj = new JSONObject(error.getMessage());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(getActivity(),getResources().getString(R.string.not_valid),Toast.LENGTH_LONG).show();

                        } else if (error instanceof NoConnectionError) {

                            // A no-connection error shows no_internet only while the fragment is
                            // still attached; other errors without a body show nothing.
                            if (getActivity() != null) Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the email is read from the field
                // at send time.
                Map<String, String> params = new HashMap<String, String>();

                params.put("email", Etemail.getText().toString());


                return params;
            }

        };

        // Each attempt may wait 50000 ms, and retry rethrows the error at once, so a timeout goes
        // straight to the error listener.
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
        //Adding request to the queue
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(postRequest);
    }
}
