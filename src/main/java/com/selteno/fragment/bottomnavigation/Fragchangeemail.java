/*
 * Lets the user change the account email address. The field is filled from the session, and a text
 * watcher switches its valid icon and the submit button's style as the text changes. Submit sends
 * the new address, the user id and the session's current email only when the field holds a valid
 * address. In the reply, any "message" is shown in TVerrormessage, and flag 1 saves the new
 * address to the session and resets the form. An HTTP error with a body has that body's "error"
 * field shown as a toast.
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
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.selteno.utils.AppSession;
import com.selteno.utils.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragchangeemail extends Fragment implements View.OnClickListener {
    private EditText ETchangeemail;
    private Button BTsubmit;
    /**
     * Shows the server's "message" text after a reply; nothing sets it on the client side.
     */
    private TextView TVerrormessage;
    private AppSession msession;
    /**
     * Holds the progress dialog from postData until one of the two listeners dismisses it and sets
     * it to null.
     */
    private ProgressDialog mBar;


    public Fragchangeemail() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.frag_changeemail, container, false);

        msession = AppSession.getInstance(getActivity());
        ((Bottommainactivity) getActivity()).TVtitle
                .setText(R.string.str_emailusername);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.GONE);


        int_find_view_by_ID(rootView);
        setonclicklistenermethod();

        ETchangeemail.setText(msession.getemail());
        // Checks the stored address rather than the field, so a valid saved email starts with the
        // valid icon and the active button style.
        if (Patterns.EMAIL_ADDRESS.matcher(msession.getemail()).matches()) {
            ETchangeemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
            BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
            BTsubmit.setTextColor(Color.parseColor("#000000"));

        }

        ETchangeemail.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 10 && Patterns.EMAIL_ADDRESS.matcher(ETchangeemail.getText().toString()).matches()) {
                    ETchangeemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
                    BTsubmit.setTextColor(Color.parseColor("#000000"));

                } else {
                    // Reached for short valid addresses: the button's style is not changed here.
                    if (Patterns.EMAIL_ADDRESS.matcher(ETchangeemail.getText().toString()).matches()) {
                        ETchangeemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);

                    } else {
                        ETchangeemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTsubmit.setTextColor(Color.parseColor("#868789"));

                    }


                }


            }
        });


        return rootView;
    }


    private void int_find_view_by_ID(View rootView) {

        TVerrormessage = (TextView) rootView.findViewById(R.id.TVerrormessage);
        TextView TVchangeemail = (TextView) rootView.findViewById(R.id.TVchangeemail);
        TextView tv_email = (TextView) rootView.findViewById(R.id.TVtitlechangeemail);
        TVchangeemail.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf"));
        tv_email.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf"));
        ETchangeemail = (EditText) rootView.findViewById(R.id.ETchangeemail);
        BTsubmit = (Button) rootView.findViewById(R.id.BTsubmit);


    }

    private void setonclicklistenermethod() {
        BTsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered in setonclicklistenermethod, so it is the only id
        // handled.
        switch (v.getId()) {
            case R.id.BTsubmit:
                // The check ignores the 10-character rule the watcher applies, so any valid
                // address is posted whatever the button looks like. An invalid address does
                // nothing and shows no message.
                if (Patterns.EMAIL_ADDRESS.matcher(ETchangeemail.getText().toString()).matches()) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden only when a view has focus and the input manager is
                    // accepting text, which avoids getWindowToken on a null focus view.
                    if (getActivity().getCurrentFocus() != null && inputManager != null) {
                        if (inputManager.isAcceptingText()) {
                            inputManager.hideSoftInputFromWindow(
                                    getActivity().getCurrentFocus()
                                            .getWindowToken(), 0);
                        }
                    }
                    postData();
                }
                break;
        }
    }

    private void postData() {
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();
        String url;
        if (msession.getURL().contains("https")) {
            url = msession.getURL() + "/easycode/";
        } else {
            url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url + "change_email.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The try guards against a failing dismiss, and finally clears the field
                        // so the dialog is not reused.
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            Log.e("objects", "" + object);
                            // The message is shown whatever the flag is, so flag 0 only sets the
                            // same text again. Any other flag value leaves just this step, and a
                            // non-numeric flag makes getInt throw into the catch below.
                            if (object.has("message")) {

                                TVerrormessage.setVisibility(View.VISIBLE);
                                TVerrormessage.setText(object.optString("message"));
                            }
                            if (object.has("flag")) {
                                if (object.getInt("flag") == 0) {


                                    TVerrormessage.setVisibility(View.VISIBLE);
                                    TVerrormessage.setText(object.optString("message"));

                                } else if (object.getInt("flag") == 1) {
                                    TVerrormessage.setVisibility(View.VISIBLE);
                                    // Reads the field before setText("") empties it, so the
                                    // session receives the new address and not an empty string.
                                    msession.setemail(ETchangeemail.getText().toString());
                                    ETchangeemail.setText("");
                                    ETchangeemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                                    BTsubmit.setTextColor(Color.parseColor("#868789"));
                                }
                            }
                        } catch (Exception e) {
                            Log.d("Error", e.getMessage());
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
                // A response body is decoded with the default charset and parsed as JSON, and its
                // "error" field is shown as a toast. A body that is not JSON is only printed.
                // Errors with no body other than NoConnectionError, such as a timeout, only close
                // the dialog.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // The VolleyError only carries the body text, which getMessage then returns
                    // for parsing.
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                    try {
                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();


                }
            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley sends the request: "email" comes from the field at that moment,
                // and "current_email" is the session's address before any change.
                params.put("email", ETchangeemail.getText().toString());
                params.put("user_id", msession.getuserid());
                params.put("current_email", msession.getemail());
                return params;
            }

        };

        // Each attempt has a 50-second timeout. retry() rethrows the error, so a failure such as
        // a timeout is passed to the error listener instead of being sent again.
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

        /**
         * Adding request to request queue
         */
        if (getActivity() != null) {

            // The request is queued only while attached; when detached, the dialog shown above
            // stays open.
            MyApplication.getInstance().getRequestQueue().add(strReq);
        }

    }
}
