/*
 * Fetches the user's locations from the server and shows them in a list. onCreateView sets the
 * host activity's header, starts a background thread, reads the app's version name, binds an empty
 * adapter and then posts the request, but only when a connection is available. The response
 * listener copies each entry of the "sites" array into mListLocation and passes the list to the
 * adapter. The progress dialog lives in mBar between the request and its reply, and the thread in
 * t is interrupted in onDestroyView and onDestroy.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.adapter.MyALLADDLocationAdapter;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragaddlistlocation extends Fragment implements View.OnClickListener {

    private ListView lvaccess;
    private AppSession msession;
    /**
     * Replaced with a new list on every successful response and null until the first one arrives.
     */
    private ArrayList<JSONObject> mListLocation;
    private MyALLADDLocationAdapter mAdapter;
    /**
     * Set when the request starts and cleared to null by the success listener, so onDestroy only
     * dismisses a dialog whose reply has not arrived.
     */
    private ProgressDialog mBar;
    /**
     * Stays empty if the package lookup fails, and is then sent to the server as an empty
     * "version" parameter.
     */
    private String versionname = "";
    /**
     * A new thread is created on each onCreateView call, and the lifecycle methods below interrupt
     * the one held here.
     */
    Thread t;

    public static Fragaddlistlocation newInstance() {
        return new Fragaddlistlocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msession = AppSession.getInstance(MyApplication.getInstance());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The casts below throw ClassCastException if the fragment is hosted by any activity other
        // than Bottommainactivity.
        final View rootView = inflater.inflate(
                R.layout.fragment_setting_locations, container, false);
        ((Bottommainactivity) getActivity()).TVtitle
                .setText(R.string.strMyLocation);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.VISIBLE);

        // Wakes every 19 minutes while the fragment is alive; the UI task is empty
        t = new Thread() {
            @Override
            public void run() {
                // An interrupt from onDestroyView or onDestroy makes sleep throw
                // InterruptedException, which ends the loop.
                try {
                    while (!isInterrupted()) {

                        Thread.sleep(1140 * 1000);
                        Activity activity = getActivity();
                        // getActivity returns null once the fragment is detached, and returning
                        // here ends the thread.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the exception cleared; run then returns, so
                    // the thread finishes.
                    Thread.currentThread().interrupt();
                }
            }
        };

        t.start();

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        int_find_view_by_ID(rootView);
        // The list starts empty and stays empty until updateList receives the parsed response.
        mAdapter = new MyALLADDLocationAdapter(getActivity(), new ArrayList<JSONObject>());
        lvaccess.setAdapter(mAdapter);
        // When offline, only a toast appears; no request is sent and the list stays empty.
        if (Internet.getInstance().internetConnectivity(getActivity())) {
            getmylocationlist();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();


        }


        return rootView;
    }

    private void int_find_view_by_ID(View v) {

        lvaccess = (ListView) v.findViewById(R.id.lvaccess);




    }

    private void getmylocationlist() {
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
                url + "allLocations.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            // The try keeps an exception from dismiss from escaping the listener,
                            // and finally clears mBar so that onDestroy does not dismiss the
                            // dialog again.
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        // If parsing fails partway, the entries added before the failure are still
                        // passed to the adapter; for example, an exception on the third element
                        // leaves two rows.
                        mListLocation = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getJSONArray throws when "sites" is missing, so the adapter then
                            // receives an empty list.
                            JSONArray locationdata = jsonObject.getJSONArray("sites");
                            Log.e("locationdata", "" + locationdata);
                            for (int i = 0; i < locationdata.length(); i++) {
                                JSONObject location = locationdata.getJSONObject(i);
                                mListLocation.add(location);
                            }

                        } catch (Exception e) {
                            Log.d("getmylocationlist", "Error: " + e.getMessage());
                        }

                        mAdapter.updateList(mListLocation);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // mBar is not cleared here, so onDestroy calls dismiss on the same dialog again.
                mBar.dismiss();
                Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing the request parameters
             *
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley sends the request, after onCreateView has already set
                // versionname.
                params.put("version", versionname);
                params.put("code_type", "android");
                Log.e("paramlocation", "" + params);
                return params;
            }


        };

        // Each attempt has a 50-second timeout. retry() rethrows any failure Volley passes to it,
        // such as a timeout, so the request ends and the error listener runs.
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

            // The request is queued only while the fragment is attached to an activity.
            MyApplication.getInstance().getRequestQueue().add(strReq);
        }

    }


    @Override
    public void onClick(View v) {


    }


    @Override

    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", "==+onDestroyView()");
        if (t != null)

            t.interrupt();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (t != null)

            t.interrupt();
        Log.e("destroy", "+onDestroy()");

        // Dismisses the dialog if the fragment is destroyed before the request completes.
        if (mBar != null) {
            mBar.dismiss();
        }

    }


}
