/*
 * Shows the signed-in user's saved locations in a swipeable list and deletes one when its DELETE
 * swipe action is tapped. onCreateView sets up the host activity's toolbar and starts an
 * auto-logout polling thread. It then builds the list and, when online, calls getmylocationlist,
 * whose Volley response fills mListLocation and hands it to the adapter. A tap on the swipe menu
 * reads site_id and user_sites_id from mListLocation at that row and passes them to
 * deletelocationlist, which posts them and removes the row locally once a reply arrives. Both
 * requests build the same base URL from the session and share mBar, which each response dismisses
 * and then sets to null.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selteno.R;
import com.selteno.adapter.MyALLDeleteLocationAdapter;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host must be Bottommainactivity, because onCreateView and the logout thread cast
 * getActivity() to it to reach the toolbar views and postlogout.
 */
public class FragDeletelistlocation extends Fragment implements View.OnClickListener {
    private AppSession msession;
    private SwipeMenuListView mListView;
    private ProgressDialog mBar;
    /**
     * Holds the rows from the reply's sites array, and its positions match the adapter rows, so
     * the swipe handler and deletelocationlist can index it by list position. It stays null until
     * the first list response arrives.
     */
    private ArrayList<JSONObject> mListLocation;
    private MyALLDeleteLocationAdapter mAdapter;
    /**
     * Installed app version, sent as the version parameter with both requests; it stays empty if
     * the package lookup fails.
     */
    private String versionname = "";
    /**
     * Auto-logout poller; it is interrupted on logout and in onDestroyView and onDestroy, which
     * ends its loop.
     */
    private Thread t;
    /**
     * Set on the UI thread just before postlogout; the posted runnable checks it first, so
     * postlogout is called at most once per fragment.
     */
    private Boolean loggedout = false;

    public static FragDeletelistlocation newInstance() {
        FragDeletelistlocation fragment = new FragDeletelistlocation();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_delete_locations, container, false);
        msession = AppSession.getInstance(getActivity());
        // Non-cancelable spinner for the first list load; the response handlers dismiss it and set
        // the field to null afterwards.
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.str_MyLocations);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.GONE);

        // auto-logout polling thread
        t = new Thread() {
            @Override
            public void run() {
                try {
                    // Each pass sleeps for the session's gettime value in milliseconds, so for
                    // example "300000" checks every five minutes; a value that does not parse as
                    // an int throws NumberFormatException and ends the thread.
                    while (!loggedout) {
                        sleep(Integer.parseInt(msession.gettime()));
                        final Bottommainactivity activity = (Bottommainactivity) getActivity();
                        // Once the fragment is detached there is no activity to log out through,
                        // so the thread ends.
                        if (activity == null) {
                            return;
                        }
                        // The logout is posted to the UI thread because postlogout works on the
                        // activity.
                        if (msession.getAutoLogout()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loggedout)
                                        return;
                                    try {
                                        // Interrupting the poller wakes it from sleep with
                                        // InterruptedException, which ends its loop.
                                        t.interrupt();
                                        Log.d("FDelListLoc", "t interrupted");
                                    } catch (Exception ex) {

                                    }
                                    // Set before postlogout so any runnable already queued returns
                                    // at the check above.
                                    loggedout = true;
                                    Log.e("FDelListLoc", "calling MainActivity postlogout");
                                    activity.postlogout();
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {

                    // Restores the interrupt flag that the caught exception cleared; the thread
                    // then finishes.
                    Thread.currentThread().interrupt();
                }
            }
        };
        t.start();

        try {
            versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int_find_view_by_ID(view);

        // The adapter starts empty; getmylocationlist later swaps in the real rows through
        // updateList.
        mAdapter = new MyALLDeleteLocationAdapter(getActivity(), new ArrayList<JSONObject>());
        mListView.setAdapter(mAdapter);


        // When offline only a toast is shown, the list stays empty, and nothing retries the load.
        if (Internet.getInstance().internetConnectivity(getActivity())) {
            getmylocationlist();
        } else {
            Toast.makeText(getActivity(), this.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        }
        return view;
    }

    private void int_find_view_by_ID(View view) {

        mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
        // Only a left swipe reveals the menu.
        mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // 90 dp, converted by dp2px into pixels for the current screen.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setBackground(R.drawable.deletelocation_back);

                deleteItem.setTitleColor(Color.parseColor("#ffffff"));
                deleteItem.setTitle("DELETE");
                deleteItem.setTitleSize(16);
                // This is the only item, so the click listener receives it as index 0.
                menu.addMenuItem(deleteItem);


            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the DELETE item, the single item the creator adds.
                switch (index) {
                    case 0:
                        // position indexes mListLocation directly, which relies on the list having
                        // loaded and matching the adapter's rows.
                        String strid = mListLocation.get(position).optString("site_id");
                        String user_sites_id = mListLocation.get(position).optString("user_sites_id");
                        deletelocationlist(strid, position, user_sites_id);
                        break;
                }
                // In this swipe-menu library, returning true leaves the menu open after the click
                // instead of closing it.
                return true;
            }
        });

        mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });


        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row opens its swipe menu, the same as swiping it left.
                mListView.smoothOpenMenu(i);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Posts version, code_type and user_id to allLocations.php and, on success, replaces
     * mListLocation with the objects in the reply's sites array.
     */
    private void getmylocationlist() {
        mBar.show();
        String BaseUrl = "";

        if (msession.getURL().contains("https")) {
            BaseUrl = msession.getURL() + "/easycode/";
        } else {
            BaseUrl = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, BaseUrl + "allLocations.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // mBar is set to null after it is dismissed, so a later dismiss on it
                            // throws, and the empty catch absorbs that.
                            mBar.dismiss();
                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }
                        // A fresh list replaces the earlier one; if parsing fails partway, the
                        // rows read so far are kept and still passed to the adapter below.
                        mListLocation = new ArrayList<JSONObject>();
                        try {

                            JSONObject jsonObjects = new JSONObject(response);
                            JSONArray dataArray = jsonObjects.getJSONArray("sites");
                            Log.e("locationdata", dataArray + "");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject jobject = dataArray.getJSONObject(i);
                                mListLocation.add(jobject);

                            }
                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                Log.d("Error: ", e.getMessage());
                            }
                        }

                        mAdapter.updateList(mListLocation);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the spinner is closed and the list keeps
                        // whatever it already shows.
                        error.printStackTrace();
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }
                    }
                }
        ) {

            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = new HashMap<>();
                params.put("version", versionname);
                params.put("code_type", "android");
                params.put("user_id", msession.getuserid());

                Log.e("paramlocation", params + "");
                return params;
            }
        };
        // Volley uses getCurrentTimeout as the request timeout, here 50000 ms, and because retry
        // rethrows the error, a failed attempt is not retried.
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
        // The request is queued only while the fragment is attached to an activity.
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(postRequest);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poller here as well in case it is still running; interrupting a thread that
        // has already ended has no effect.
        if (t != null) {
            t.interrupt();
        }
        Log.e("destroy", "+onDestroy()");
        // mBar may already be null after a response; the catch covers that case.
        try {
            mBar.dismiss();
        } catch (Exception e) {

        } finally {
            mBar = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", "==+onDestroyView()");
        // Ends polling when the view goes away, so the thread stops calling into a fragment that
        // has no view.
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * For example, 90 dp on a screen with density 2.0 gives 180 px; the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Posts site_id, user_id, user_sites_id, version and code_type to deleteUserLocation.php, then
     * removes row pos from the local list. It creates a new dialog because earlier responses leave
     * mBar null.
     */
    private void deletelocationlist(String strid, int pos, String user_sites_id) {
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();
        String BaseUrl = "";

        if (msession.getURL().contains("https")) {
            BaseUrl = msession.getURL() + "/easycode/";
        } else {
            BaseUrl = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, BaseUrl + "deleteUserLocation.php",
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
                            JSONObject jsonObjects = new JSONObject(response);
                            Log.e("objects==", jsonObjects + "");
                            // Runs whenever the reply parses as a JSON object, without checking
                            // its fields; pos is the swipe position captured when the item was
                            // tapped.
                            mListLocation.remove(pos);

                            mAdapter.updateList(mListLocation);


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
                        error.printStackTrace();
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }
                    }
                }
        ) {

            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = new HashMap<>();
                params.put("site_id", strid);
                params.put("user_id", msession.getuserid());
                params.put("user_sites_id", user_sites_id);
                params.put("version", versionname);
                params.put("code_type", "android");
                Log.e("paramdeleteloc", params + "");
                return params;
            }
        };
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
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(postRequest);
        }
    }
}
