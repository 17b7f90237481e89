/*
 * Runs a forgot-password screen: the submit button turns live only while the typed text matches
 * the platform email pattern, and a tap sends the address through a chain of POST requests. The
 * chain starts with postDataEC, which can hand over to postData, then postDataEU, then postDataAA.
 * Each step calls the next from its own Volley callback, and only in the cases that callback
 * names. Otherwise the chain ends, showing a message, a no-connection toast or nothing. Every step
 * shares the Etemail, TVmessage and Bar fields and reads the address afresh.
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
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.selteno.utils.HostSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragForgotPassword extends Fragment implements View.OnClickListener {
    private ImageView IVback;
    private TextView TVback;
    private EditText Etemail;
    private Button BTsubmit;
    private TextView TVmessage;
    /**
     * Session singleton that stores the address being reset. Its getCloudEC flag decides whether
     * the first service's answer is final or whether the portal steps get a turn.
     */
    private AppSession msession;
    /**
     * Progress dialog of the request in flight. Each step creates a new one before sending, and
     * that step's callbacks dismiss it and set it to null before any next step runs.
     */
    private ProgressDialog Bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.frag_forgot_password, container, false);
        msession = AppSession.getInstance(getActivity());
        // Must run before setonclicklistenermethod and the watcher below, which both use the view
        // fields it assigns.
        int_find_view_by_ID(rootView);
        setonclicklistenermethod();
        // Only afterTextChanged does work, so the button state follows the full text after every
        // edit, paste or deletion.
        Etemail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (Patterns.EMAIL_ADDRESS.matcher(Etemail.getText().toString()).matches()) {
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
                    BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
                    BTsubmit.setTextColor(Color.parseColor("#000000"));
                    BTsubmit.setClickable(true);
                } else {
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTsubmit.setTextColor(Color.parseColor("#868789"));
                    BTsubmit.setClickable(false);

                }
            }
        });
        return rootView;
    }

    /**
     * Binds the views to fields and sets fonts loaded from asset files. TVforgotpassword and
     * TVemail are local because only their typeface is set.
     */
    private void int_find_view_by_ID(View rootView) {

        TVback = (TextView) rootView.findViewById(R.id.TVback);
        TextView TVforgotpassword = (TextView) rootView.findViewById(R.id.TVforgotpassword);
        TextView TVemail = (TextView) rootView.findViewById(R.id.TVemail);
        IVback = (ImageView) rootView.findViewById(R.id.IVback);

        Etemail = (EditText) rootView.findViewById(R.id.Etemail);
        BTsubmit = (Button) rootView.findViewById(R.id.BTsubmit);
        // Starts unclickable, since the field is empty at first and the watcher only runs once
        // text changes.
        BTsubmit.setClickable(false);
        TVmessage = (TextView)
                rootView.findViewById(R.id.TVmessage);

        // createFromAsset throws a RuntimeException if the named font file is not among the app
        // assets, so each of these files must ship with the app.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVback.setTypeface(tf);
        TVmessage.setTypeface(tf);
        Typeface tf1 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
        TVforgotpassword.setTypeface(tf1);
        Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
        TVemail.setTypeface(tf2);


    }

    /**
     * Makes this fragment the single click handler for the back image, the back text and the
     * submit button.
     */
    private void setonclicklistenermethod() {

        IVback.setOnClickListener(this);
        TVback.setOnClickListener(this);
        BTsubmit.setOnClickListener(this);
        // setOnClickListener makes a view clickable as a side effect, so the button is disabled
        // again after the listener is attached. Moving this line above it would leave the button
        // live while the field is empty.
        BTsubmit.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // The back image and back text share one branch, so either of them pops the top back-stack
        // entry.
        switch (v.getId()) {
            case R.id.IVback:
            case R.id.TVback:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.BTsubmit:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when a view has focus and the input method is
                // accepting text. Without the focus check, getWindowToken would be called on null.
                if (getActivity().getCurrentFocus() != null && imm != null && imm.isAcceptingText())
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                Internet cd = Internet.getInstance();
                // Connectivity is checked before any request, so an offline tap only shows a toast
                // and never starts the chain or its progress dialog.
                boolean isInternetPresent = cd.internetConnectivity(getActivity());
                if (isInternetPresent == true) {
                    // The button is greyed and disabled for the whole chain, so repeated taps
                    // cannot start parallel chains. The text watcher turns it back on after the
                    // next valid edit.
                    BTsubmit.setClickable(false);
                    Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                    BTsubmit.setTextColor(Color.parseColor("#868789"));
                    try {
                        // The address is saved to the session before the first request. Later
                        // steps still read it from Etemail, not from the session.
                        msession.setresetemail(Etemail.getText().toString());
                        postDataEC();
                    } catch (UnsupportedEncodingException e) {
                        // Thrown only by URLEncoder.encode for an unknown charset name. UTF-8 is a
                        // charset every Java platform must support.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                }

                break;
        }

    }

    // Tries the reset-link service first; on failure falls back to the portal servers in turn.
    private void postDataEC() throws UnsupportedEncodingException {
        // Non-cancelable, so the user cannot close the spinner. Only this request's callbacks
        // dismiss it.
        Bar = new ProgressDialog(getActivity(), R.style.MyTheme);
        Bar.setCancelable(false);
        Bar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Bar.show();
        String url = "https://" + HostSettings.host("api.reset-service.example") + "/v2/ecuser/createpasswordresetlink/" + URLEncoder.encode(Etemail.getText().toString(), "utf-8") + "/EC";
        Log.d("PostData: ", "URL: " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // dismiss can throw when the dialog's window is no longer attached.
                            // Any such exception is swallowed and the field is cleared either way.
                            Bar.dismiss();
                        } catch (Exception ignore) {

                        } finally {
                            Bar = null;
                        }
                        // Success is detected by substring, so any reply body containing either
                        // phrase counts, whatever else it holds.
                        if (response.contains("Reset link sent") || response.contains("sent successfully")) {
                            TVmessage.setText("You will receive a text message with a link to continue the reset password procedure.");
                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            // When getCloudEC is true, the reply body is shown as it is and the
                            // chain ends. When it is false, the portal steps are tried.
                            if (msession.getCloudEC()) {
                                TVmessage.setText(response);
                                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            } else {
                                postData();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Bar.dismiss();
                } catch (Exception ignore) {

                } finally {
                    Bar = null;
                }
                // Only errors that carry a response body are parsed. The bytes are decoded with
                // the platform default charset and passed through a VolleyError just to carry them
                // as its message.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {

                        // The body must be a JSON object with a "Message" key. A body that is not
                        // JSON, or lacks the key, makes getString throw JSONException, and the
                        // catch below moves on to postData.
                        JSONObject obj = new JSONObject(volleyError.getMessage());
                        String message = obj.getString("Message");
                        // "Does not Exist" follows the same cloud rule as a non-success reply: it
                        // is shown when getCloudEC is true and handed to postData otherwise.
                        if (message.contains("Does not Exist")) {
                            if (msession.getCloudEC()) {
                                TVmessage.setText(message);
                                Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            } else {
                                postData();
                            }
                        } else if (message.contains("Reset link sent")) {
                            TVmessage.setText("You will receive a text message with a link to continue the reset password procedure.");
                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            // Any other error message moves on to postData, whether or not
                            // getCloudEC is set.
                            postData();
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        postData();
                    }

                } else if (error instanceof NoConnectionError) {
                    // The toast is shown only while the fragment is still attached. Errors with no
                    // body that are not a NoConnectionError, such as a timeout, end the chain with
                    // nothing shown.
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }
        }) {
        };
        // Each request waits up to 50000 ms. Because retry rethrows, Volley sends the first
        // failure straight to the error listener, so the returned retry count never leads to a
        // second attempt.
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
        stringRequest.setRetryPolicy(policy);
        // Queued on the app-wide request queue only while the fragment is attached. The dialog
        // shown above is created whether or not this check passes.
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        }
    }

    /**
     * Second step. Sends the address as a form field to the first portal host and reads a numeric
     * "flag" from the reply.
     */
    private void postData() {
        Bar = new ProgressDialog(getActivity(), R.style.MyTheme);
        Bar.setCancelable(false);
        Bar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Bar.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://" + HostSettings.host("www.portal.example") + "/portal/forgot_password.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                    try {
                        Bar.dismiss();
                    } catch (Exception ignore) {

                    } finally
                    {
                        Bar = null;
                    }

                try {
                    // Drops everything before the first "{", so a body such as "<br>{"flag":1}"
                    // parses as {"flag":1}. A body with no "{" makes substring throw, which is
                    // caught below, so the chain ends silently.
                    s = s.substring(s.indexOf("{"));
                    s = s.trim();
                    JSONObject objects = new JSONObject(s);
                    Log.d("objects", "" + objects);
                    // A flag of 0 moves on to postDataEU. A flag of 1 shows the reply's "message",
                    // or "" if that key is absent. Any other value, or a missing flag, ends the
                    // chain with nothing shown.
                    if (objects.has("flag")) {
                        if (objects.getInt("flag") == 0) {
                            postDataEU();
                        } else if (objects.getInt("flag") == 1) {
                            TVmessage.setText(objects.optString("message"));
                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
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
                    Bar.dismiss();
                } catch (Exception ignore) {

                } finally {
                    Bar = null;
                }
                // On an error response the body is only parsed, never shown, and the chain moves
                // on to the next server.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        new JSONObject(volleyError.getMessage());

                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    postDataEU();

                } else if (error instanceof NoConnectionError) {
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }
        }) {
            // For a POST, Volley form-encodes this map as the request body. The address is read
            // again from Etemail when Volley builds the body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("email", Etemail.getText().toString());
                Log.d("params", "" + params);
                return params;
            }

        };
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
        stringRequest.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        }


    }

    /**
     * Third step. It matches postData, but uses the second portal host and moves on to postDataAA
     * on a flag of 0 or on an error with a body.
     */
    private void postDataEU() {
        Bar = new ProgressDialog(getActivity(), R.style.MyTheme);
        Bar.setCancelable(false);
        Bar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Bar.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://" + HostSettings.host("www2.portal.example") + "/portal/forgot_password.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    Bar.dismiss();
                } catch (Exception ignore) {

                } finally {
                    Bar = null;
                }
                try {
                    // Same trimming as in postData. A reply without "{" ends the chain in the
                    // catch below.
                    s = s.substring(s.indexOf("{"));
                    s = s.trim();
                    JSONObject objects = new JSONObject(s);
                    Log.d("objects", "" + objects);
                    if (objects.has("flag")) {
                        if (objects.getInt("flag") == 0) {
                            postDataAA();
                        } else if (objects.getInt("flag") == 1) {
                            TVmessage.setText(objects.optString("message"));
                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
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
                    Bar.dismiss();
                } catch (Exception ignore) {

                } finally {
                    Bar = null;
                }
                // As in postData, the error body is parsed but not shown. Any error that carries a
                // body moves on to postDataAA.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        new JSONObject(volleyError.getMessage());

                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    postDataAA();

                } else if (error instanceof NoConnectionError) {
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("email", Etemail.getText().toString());
                Log.d("params", "" + params);
                return params;
            }

        };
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
        stringRequest.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        }


    }

    /**
     * Last step, against the third portal host. It starts no further request, so each path ends by
     * showing text or by showing nothing.
     */
    private void postDataAA() {
        Bar = new ProgressDialog(getActivity(), R.style.MyTheme);
        Bar.setCancelable(false);
        Bar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Bar.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://" + HostSettings.host("www3.portal.example") + "/portal/forgot_password.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    Bar.dismiss();
                } catch (Exception ignore) {

                } finally {
                    Bar = null;
                }
                try {
                    s = s.substring(s.indexOf("{"));
                    s = s.trim();
                    JSONObject objects = new JSONObject(s);
                    Log.d("objects", "" + objects);
                    if (objects.has("flag")) {
                        // Both flag values show the reply's "message". Only a flag of 1 also
                        // clears the field's icon.
                        if (objects.getInt("flag") == 0) {
                            TVmessage.setText(objects.optString("message"));
                        } else if (objects.getInt("flag") == 1) {
                            TVmessage.setText(objects.optString("message"));
                            Etemail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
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
                    Bar.dismiss();
                } catch (Exception ignore) {

                } finally {
                    Bar = null;
                }
                // An error body that parses as JSON has its "message" shown, or "" if the key is
                // absent. A body that is not JSON leaves TVmessage unchanged.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        TVmessage.setText(new JSONObject(volleyError.getMessage()).optString("message"));

                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }

                } else if (error instanceof NoConnectionError) {
                    if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("email", Etemail.getText().toString());
                Log.d("params", "" + params);
                return params;
            }

        };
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
        stringRequest.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        }


    }

    /**
     * Delegates to the application singleton and returns its value unchanged.
     */
    private String getApiAccessString() {
        return MyApplication.getInstance().getApiAccessString();
    }
}
