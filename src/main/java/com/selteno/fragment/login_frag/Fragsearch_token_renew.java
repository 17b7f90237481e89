/*
 * Shows a site whose invitation token has expired and lets the user ask for a new one.
 * onCreateView parses the "jsondata" argument into jsonObject and builds a message that includes
 * its invitation_code. The button calls postData, which posts that code to renew_token.php on the
 * session's server. On a parsed reply it toasts the server message and pops back; on failure it
 * shows the message from the error body or a no-internet notice. mBar is shared by postData and
 * its two callbacks.
 */
package com.selteno.fragment.login_frag;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.selteno.utils.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragsearch_token_renew extends Fragment implements View.OnClickListener {
    private ImageView IVback;
    private TextView TVback, TVmessage;
    private TextView TVsiteaddresssdetails;
    private TextView TVsitenamedetails;
    private Button BTaskforinvitation;
    /**
     * Set in onCreateView and read later by getParams when the request body is built.
     */
    private JSONObject jsonObject;
    private ProgressDialog mBar;
    private AppSession msession;


    public static Fragsearch_token_renew newInstance() {
        return new Fragsearch_token_renew();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_token_renew, container, false);
        int_find_view_by_ID(view);
        setonclicklistnermethod();
        // Must be set before any click, because postData reads the server URL from it.
        msession = AppSession.getInstance(getActivity());
        try {
            String jsondata = getArguments().getString("jsondata");
            jsonObject = new JSONObject(jsondata);
            Log.e("jsonObject", "" + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TVsitenamedetails.setText(jsonObject.optString("site_name"));
        TVsiteaddresssdetails.setText(jsonObject.optString("street_address"));
        // A missing invitation_code yields an empty code in the message.
        TVmessage.setText("Your Token " + jsonObject.optString("invitation_code") + " has been Expired!  Please ask for Invitation again");
        return view;
    }

    private void setonclicklistnermethod() {
        IVback.setOnClickListener(this);
        TVback.setOnClickListener(this);
        BTaskforinvitation.setOnClickListener(this);
    }

    // --------------------int_find_view_by_ID-------------------------
    private void int_find_view_by_ID(View view) {
        TVback = (TextView) view.findViewById(R.id.TVback);
        TextView TVtitle = (TextView) view.findViewById(R.id.TVtitle);
        TextView TVsitename = (TextView) view.findViewById(R.id.TVsitename);
        TVsitenamedetails = (TextView) view.findViewById(R.id.TVsitenamedetails);
        TextView TVsiteaddresss = (TextView) view.findViewById(R.id.TVsiteaddresss);
        TVsiteaddresssdetails = (TextView) view.findViewById(R.id.TVsiteaddresssdetails);
        TVmessage = (TextView) view.findViewById(R.id.TVmessage);
        TextView TVlogout = (TextView) view.findViewById(R.id.TVlogout);
        TextView TVedit = (TextView) view.findViewById(R.id.TVedit);
        TextView TVdone = (TextView) view.findViewById(R.id.TVdone);

        IVback = (ImageView) view.findViewById(R.id.IVback);
        BTaskforinvitation = (Button) view.findViewById(R.id.BTaskforinvitation);
        Typeface tpface = Typeface.createFromAsset(getActivity().getAssets(),
                "Lato-Regular.ttf");
        TVback.setTypeface(tpface);
        TVtitle.setTypeface(tpface);
        TVsitenamedetails.setTypeface(tpface);
        TVsiteaddresssdetails.setTypeface(tpface);
        TVmessage.setTypeface(tpface);
        TVtitle.setVisibility(View.VISIBLE);
        TVback.setVisibility(View.VISIBLE);
        IVback.setVisibility(View.VISIBLE);
        TVtitle.setText(R.string.strTokenRenew);
        TVlogout.setVisibility(View.GONE);
        TVedit.setVisibility(View.GONE);
        TVdone.setVisibility(View.GONE);

        tpface = Typeface.createFromAsset(getActivity().getAssets(),
                "Lato-Light.ttf");
        TVsitename.setTypeface(tpface);
        TVsiteaddresss.setTypeface(tpface);
    }// -------------end of find view id method------------------


    // ================================click events=====================================
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.IVback:

            case R.id.TVback:
                ((MainActivity) getActivity()).popBackStack();
                break;

            case R.id.BTaskforinvitation:
                postData();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("destroy", "+onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", "==+onDestroyView()");
    }

    private void postData() {

        // Not cancelable, so only the response or error callback closes the spinner.
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        String baseURL;
        // Same endpoint rule as the site list: a URL containing "https" is kept as is; otherwise
        // it is forced to https and "/easycode/" is appended.
        if (msession.getURL().contains("https")) {
            baseURL = msession.getURL() + "/easycode/";
        } else {
            baseURL = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }

        StringRequest myReq = new StringRequest(Request.Method.POST,
                baseURL + "renew_token.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }

                        try {
                            // This local jsonObject hides the field; the field parsed from the
                            // argument is unchanged.
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("objects", "" + jsonObject);
                            // Pops back only after the body parses. An unparsable reply is logged
                            // and the screen stays open.
                            Toast.makeText(getActivity(), "" + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            ((MainActivity) getActivity()).popBackStack();
                        } catch (Exception e) {
                            if (e.getMessage() != null)
                                Log.d("Error: ", e.getMessage());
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
                        // A JSON response body shows its message, and a NoConnectionError without a
                        // body shows a toast; every other failure just closes the dialog.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // The body bytes are decoded with new String, using the platform
                            // default charset. Wrapping them in a new VolleyError makes getMessage
                            // return the body text, which is then parsed. For example, a body of
                            // {"message":"Invalid"} toasts "Invalid"; a body that is not JSON only
                            // prints the JSONException.
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            error = volleyError;
                            try {
                                Toast.makeText(getActivity(), "" + new JSONObject(error.getMessage()).optString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            if (getActivity() != null) Toast.makeText(getActivity(),
                                    getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Reads the field at send time, so the code sent is the one shown in the message.
                params.put("invitation_code", jsonObject.optString("invitation_code"));

                Log.e("param renew", "" + params);
                return params;
            }
        };

        // Each attempt waits up to 50000 ms. retry rethrows, so the first failure ends the request
        // without another attempt.
        myReq.setRetryPolicy(new RetryPolicy() {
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
            MyApplication.getInstance().getRequestQueue().add(myReq);
    }
}
