/*
 * Confirms an enrollment with the server as soon as the view is created. onCreateView binds the
 * views, wires clicks and calls postenrollmentData, which POSTs the user id, email, phone number
 * and dynamic flag from AppSession to app_confirm.php under the session's base URL. A JSON reply
 * with flag 1 marks the session enrolled. When the dynamic flag is set, the fragment then toasts
 * and switches MainActivity's screen; otherwise it shows TVtext and starts a thread that every 4
 * seconds styles BTsubmit as active and sets status to "done". Only after that does BTsubmit clear
 * the login and user id and restart MainActivity; onDestroyView interrupts the thread.
 */
package com.selteno.fragment.login_frag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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

public class FragEnrollmentSuccess extends Fragment implements View.OnClickListener{

    /**
     * TVtext stays hidden until a non-dynamic enrollment succeeds.
     */
    private TextView TVback,TVtext;
    private ImageView IVback;
    private Button BTsubmit;
    private ProgressDialog mBar;
    /**
     * Created in threadtimestart and interrupted in onDestroyView.
     */
    private Thread t;
    /**
     * This stays empty until the background thread sets "done", and it gates BTsubmit.
     */
    private String status = "";
    private AppSession msession;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_dialog_enrollment_success, container, false);
        msession = AppSession.getInstance(getActivity());

        int_find_view_by_ID(rootView);
        setonclicklistenermethod();
        // The request is sent every time the view is created, with no user action.
        postenrollmentData();
        return rootView;
    }

    private void int_find_view_by_ID(View view) {

        TVback = (TextView) view.findViewById(R.id.TVback);
        TVtext = (TextView) view.findViewById(R.id.TVtext);
        TextView TVenrollmenttext = (TextView) view.findViewById(R.id.TVenrollmenttext);

        Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");

        TVback.setTypeface(font1);
        TVenrollmenttext.setTypeface(font1);

        IVback = (ImageView) view.findViewById(R.id.IVback);
        BTsubmit = (Button) view.findViewById(R.id.BTsubmit);
        // The button starts with the dimmed styling but remains clickable; onClick ignores it
        // until status is "done".
        BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
        BTsubmit.setTextColor(Color.parseColor("#868789"));

        TVtext.setVisibility(View.GONE);

    }

    private void setonclicklistenermethod() {
        IVback.setOnClickListener(this);
        BTsubmit.setOnClickListener(this);
        TVback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.BTsubmit:

                // Before the thread has run once, a tap does nothing.
                if(status.equals("done")) {

                    msession.setlogin("");
                    msession.setuserid("");
                    status = "";
                    TVtext.setVisibility(View.GONE);
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing the hosting activity after starting a new MainActivity means back
                    // does not return here.
                    getActivity().finish();
                }

                break;

            default:
                break;
        }

    }

    //enrollment apicall

    private void postenrollmentData(){

        {


            mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
            mBar.setCancelable(false);
            mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mBar.show();

            String URL="";
            if (msession.getURL().contains("https")) {

                URL = msession.getURL()+ "/easycode/";
            } else {

                URL = "https://" + msession.getURL().replaceFirst("^http://", "")+ "/easycode/";
            }


            // The request goes to the base built above plus app_confirm.php.
            StringRequest postlogincode = new StringRequest(Request.Method.POST, URL+"app_confirm.php",


                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            JSONObject obj= null;
                            try {


                            // The dialog is dismissed and cleared before parsing, so it closes
                            // even when the reply is not JSON.
                            try {
                                mBar.dismiss();
                            } catch (IllegalArgumentException ie) {

                            }catch (Exception e) {

                            } finally {
                                mBar = null;
                            }
                                // A body that is not JSON throws here; the outer catch only logs
                                // it, so the user sees no message.
                                obj = new JSONObject(response);

                                Log.e("objects",""+obj);

                                // If flag is missing or is not 1, nothing changes on screen and
                                // status never becomes "done".
                                if (obj.has("flag") && obj.getInt("flag") == 1) {

                                        msession.setenrolled(true);

                                    if(msession.getdynamic()){

                                        if(getActivity()!=null){
                                            Toast.makeText(getActivity(),"Enrollment Successful! Please Log In.",Toast.LENGTH_LONG).show();
                                            ((MainActivity) getActivity()).displayScreen(5, null);
                                        }

                                    }else {

                                        // On this path, continuing depends on threadtimestart
                                        // flipping status after its first 4-second sleep.
                                        TVtext.setVisibility(View.VISIBLE);
                                        threadtimestart();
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

                            // The lowercase "message" key is read with optString, so a JSON body
                            // without it toasts an empty string. A body that is not JSON is only
                            // logged.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError object = new VolleyError(new String(error.networkResponse.data));
                               //error msg
                                try {

                                    JSONObject json_object = new JSONObject(object.getMessage());
                                    if (getActivity() != null) Toast.makeText(getActivity(), json_object.optString("message"), Toast.LENGTH_LONG).show();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            else if (error instanceof NoConnectionError) {

                                // Errors that have no body and are not NoConnectionError fall
                                // through this chain without any toast.
                                if (getActivity() != null) Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();

                            }
                            //end error msg


                        }
                    }) {

                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();

                    params.put("user_id", msession.getuserid());
                    params.put("email", msession.getemail());
                    params.put("phone_number", msession.getphonenumber());
                    // The session's dynamic value is sent as its string form, "true" or "false".
                    params.put("dynamic", msession.getdynamic().toString());
                    Log.e("paramsenrollment","Enrollment Success" + params);
                    return params;
                }
            };

            // This uses the same single-attempt policy as the reset request: retry rethrows, and
            // each attempt has a 50000 ms timeout.
            postlogincode.setRetryPolicy(new RetryPolicy() {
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

            if (getActivity() != null) {
                MyApplication.getInstance().getRequestQueue().add(postlogincode);
            }
        }
    }

    private void threadtimestart(){

        // The loop sleeps 4000 ms, then posts the UI change. It repeats until the thread is
        // interrupted or the fragment has no activity, so status is set to "done" again on every
        // pass.
        t = new Thread() {

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(Integer.parseInt("4000"));

                        if(getActivity() ==null){

                            return;

                        }else {

                            // The button styling and status must change on the main thread, so
                            // they are posted with runOnUiThread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {



                                    BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
                                    BTsubmit.setTextColor(Color.parseColor("#000000"));
                                    status ="done";

                                }
                            });
                        }

                    }

                } catch (InterruptedException e) {

                    // Restoring the interrupt flag ends run, because the catch sits outside the
                    // loop.
                    Thread.currentThread().interrupt();
                }
            }
        };

        t.start();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupting wakes the thread from sleep with InterruptedException, which stops it once
        // the view is gone.
        if(t!=null){
            t.interrupt();
        }
    }


}
