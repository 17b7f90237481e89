/*
 * Shows the signed-in user's locations in a list fetched from allLocations.php, and runs a
 * background thread that checks for auto-logout while the screen is open. onCreateView sets up the
 * host activity's toolbar, starts the thread, reads the app version and requests the list when the
 * device is online. The reply's "sites" array replaces the adapter's contents. The thread and the
 * UI thread share the loggedout flag, and the view and fragment teardown callbacks interrupt the
 * thread to stop it.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.selteno.adapter.MyALLLocationAdapter;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fraglistlocation extends Fragment implements View.OnClickListener{

    private ListView lvaccess;
    private MyALLLocationAdapter mAdapter;
    private AppSession msession;
    private ProgressDialog mBar;
    /**
     * The auto-logout watcher. It is created and started on each onCreateView and interrupted in
     * onDestroyView and onDestroy.
     */
    Thread t;
    private ArrayList<JSONObject> mListLocation;
    private String versionname = "";

    /**
     * Set on the UI thread just before postlogout. It ends the watcher loop and stops a second
     * posted logout from running.
     */
    private Boolean loggedout = false;

    public static Fraglistlocation newInstance() {
        Fraglistlocation fragment = new Fraglistlocation();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_locations, container, false);
        msession = AppSession.getInstance(getActivity());
        // The dialog is built once per view creation. Both response handlers set it to null after
        // dismissing, so it is shown by the single request made in onCreateView.
        mBar = new ProgressDialog(getActivity(),R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.strMy_Locations);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.GONE);

        // Wakes after the interval in msession.gettime(), read in milliseconds and parsed on every
        // pass. While AppSession reports auto-logout, it posts a logout to the UI thread.
        t = new Thread() {
            public void run() {
                try {
                    while (!loggedout) {
                        sleep(Integer.parseInt(msession.gettime()));
                        Activity activity = getActivity();
                        // Leaves the thread once the fragment is detached, so nothing is posted to
                        // a missing activity.
                        if (activity == null) return;
                        if (msession.getAutoLogout()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because the fragment may have
                                    // detached, or a logout already run, between posting and
                                    // running.
                                    if (loggedout || getActivity() == null)
                                        return;
                                    try {
                                        // Interrupts the watcher before logging out so it stops at
                                        // its next sleep instead of waking again.
                                        t.interrupt();
                                        Log.d("FragListLoc", "t interrupted");
                                    } catch (Exception e1) {

                                    }
                                    Log.e("FListLoc", "calling MainActivity postlogout");
                                    loggedout = true;
                                    ((Bottommainactivity) getActivity()).postlogout();
                                }
                            });
                        }
                    }
                } catch (InterruptedException ie) {
                    // An interrupt while sleeping ends the loop. The flag is set again for
                    // anything that checks it later.
                    currentThread().interrupt();
                }
            }
        };
        t.start();
        try {
            // The installed versionName is sent as the "version" parameter. If the package lookup
            // fails, it stays empty.
            versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int_find_view_by_ID(rootView);

        // Starts with an empty list so the ListView has an adapter before the network reply
        // arrives.
        mAdapter = new MyALLLocationAdapter(getActivity(), new ArrayList<JSONObject>());
        lvaccess.setAdapter(mAdapter);
        // When offline, only a short toast is shown and the list stays empty. There is no retry.
        if (Internet.getInstance().internetConnectivity(getActivity())) {
            getmylocationlist();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    private void int_find_view_by_ID(View rootView) {
        lvaccess = (ListView) rootView.findViewById(R.id.lvaccess);
    }

    /**
     * Posts user id, app version and "android" to allLocations.php at an address built like the
     * other screens: an "https" URL as is, otherwise forced to https, with "/easycode/" appended.
     */
    private void getmylocationlist() {
        mBar.show();
        String strurl="";
        if(msession.getURL().contains("https")) {
            strurl = msession.getURL()+"/easycode/";
        } else {
            strurl = "https://"+msession.getURL().replaceFirst("^http://", "")+"/easycode/";
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, strurl + "allLocations.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        // A fresh list on every reply. If parsing fails partway, the objects
                        // already added are kept, and a reply without "sites" gives an empty list.
                        mListLocation = new ArrayList<>();
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            JSONArray locationdata = jsonobject.getJSONArray("sites");
                            Log.e("locationdata", "" + locationdata);
                            for (int i = 0; i < locationdata.length(); i++) {
                                JSONObject jsonobj = locationdata.getJSONObject(i);
                                mListLocation.add(jsonobj);

                            }
                        } catch (Exception ex) {
                            if (ex.getMessage() !=null) {
                                Log.d("Error: ", ex.getMessage());
                            }
                        }
                        // Runs after the try block even when parsing failed, so the adapter always
                        // receives the latest, possibly empty, list.
                        mAdapter.updateList(mListLocation);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed request only the dialog is dismissed. The adapter keeps
                        // whatever it showed before.
                        error.printStackTrace();
                        try {
                            mBar.dismiss();
                        }
                        catch (Exception e) {
                        } finally {
                            mBar = null;
                        }

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("version", versionname);
                params.put("code_type","android");
                params.put("user_id",msession.getuserid());
                Log.e("paramlocation", ""+params);
                return params;
            }
        };

        // Each attempt waits up to 50 s. Rethrowing in retry means a failed attempt is not
        // repeated.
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
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(postRequest);
        }
    }

    /**
     * Stops the watcher and dismisses any dialog still showing. The try also covers the field
     * already being null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("destroy", "+onDestroy()");
        if(t != null) t.interrupt();
        try {
            mBar.dismiss();
        } catch (Exception e) {
        } finally {
            mBar = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the watcher as soon as the view goes away, since it posts logouts that touch the
        // host activity.
        super.onDestroyView();
        Log.e("onDestroyView", "==+onDestroyView()");
        if(t != null) t.interrupt();
    }

    /**
     * Registered as the click listener type, but no clicks are handled here.
     */
    @Override
    public void onClick(View v) {
    }
}
