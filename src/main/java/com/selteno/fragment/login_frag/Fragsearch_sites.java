/*
 * Lists the sites that match the search values passed in the fragment arguments (state, zipcode,
 * storagecompany, radius) and the device's current GPS position. onCreateView reads those values,
 * binds the views, attaches an empty adapter and, when online, posts the values to
 * search_sites.php on the session's server. The response callback fills the adapter from the
 * "user_records" array. Tapping a row sends that row's JSON to MainActivity screen 15. The
 * progress dialog field mBar is shared by the request callbacks and onDestroy; each dismisses it
 * inside try and then sets it to null.
 */
package com.selteno.fragment.login_frag;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.adapter.MyALLLocationAdapter;
import com.selteno.gps.GPSTracker;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragsearch_sites extends Fragment implements View.OnClickListener {
    private ImageView IVback;
    private TextView TVback;
    private ListView lvaccess;
    private ProgressDialog mBar;
    private AppSession msession;
    /**
     * Rebuilt from scratch on each response, so rows from an earlier search never carry over.
     */
    private ArrayList<JSONObject> mListLocation;
    private MyALLLocationAdapter mAdapter;
    /**
     * The search values start as "", but the argument reads overwrite them; Bundle.getString
     * returns null for a missing key, so an absent argument becomes null here.
     */
    private String state = "";
    private String zip = "";
    private String company = "";
    private String radius = "";
    private String latitude = "";
    private String longitude = "";


    public static Fragsearch_sites newInstance() {
        return new Fragsearch_sites();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_sites, container, false);
        msession = AppSession.getInstance(getActivity());
        GPSTracker mGPS = new GPSTracker(getActivity());
        // Arguments are required: with none, arg is null and the first getString throws.
        Bundle arg = getArguments();
        state = arg.getString("state");
        zip = arg.getString("zipcode");
        company = arg.getString("storagecompany");
        radius = arg.getString("radius");
        // The position is read once, when the view is created, and is sent as decimal strings via
        // String.valueOf.
        latitude = String.valueOf(mGPS.getLatitude());
        longitude = String.valueOf(mGPS.getLongitude());
        int_find_view_by_ID(view);
        setonclicklistnermethod();
        // The adapter starts empty and is attached before the request, because onResponse calls
        // mAdapter.updateList and needs it to exist.
        mAdapter = new MyALLLocationAdapter(getActivity(), new ArrayList<JSONObject>());
        lvaccess.setAdapter(mAdapter);
        // When offline, only a toast is shown; the list stays empty and the request is not
        // retried.
        if (Internet.getInstance().internetConnectivity(getActivity())) {
            getmylocationlist();
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        lvaccess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Reads the tapped row's object from the adapter's dataList by its list position,
                // so the detail screen gets exactly what that row displays.
                JSONObject jsonObject = mAdapter.dataList.get(position);
                Log.e("jsonObject", "" + jsonObject);
                Bundle bundle = new Bundle();
                bundle.putString("jsondata", jsonObject.toString());
                // 15: site details screen
                ((MainActivity) getActivity()).displayScreen(15, bundle);
            }
        });

        return view;
    }

    private void setonclicklistnermethod() {
        IVback.setOnClickListener(this);
        TVback.setOnClickListener(this);
    }

    // --------------------int_find_view_by_ID-------------------------
    private void int_find_view_by_ID(View view) {
        lvaccess = (ListView) view.findViewById(R.id.lvaccess);
        TVback = (TextView) view.findViewById(R.id.TVback);
        TextView TVtitle = (TextView) view.findViewById(R.id.TVtitle);
        TextView TVlogout = (TextView) view.findViewById(R.id.TVlogout);
        TextView TVedit = (TextView) view.findViewById(R.id.TVedit);
        TextView TVdone = (TextView) view.findViewById(R.id.TVdone);
        IVback = (ImageView) view.findViewById(R.id.IVback);
        Typeface tpface = Typeface.createFromAsset(getActivity().getAssets(),
                "Lato-Regular.ttf");
        TVback.setTypeface(tpface);
        TVtitle.setTypeface(tpface);
        TVtitle.setVisibility(View.VISIBLE);
        TVback.setVisibility(View.VISIBLE);
        IVback.setVisibility(View.VISIBLE);
        TVtitle.setText(R.string.strAllSites);
        TVlogout.setVisibility(View.GONE);
        TVedit.setVisibility(View.GONE);
        TVdone.setVisibility(View.GONE);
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
        }
    }

    /**
     * Shows a modal spinner, builds the endpoint from the session URL, and queues a single POST
     * whose callbacks dismiss the spinner and update the list.
     */
    private void getmylocationlist() {

        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        String baseURL;
        if (msession.getURL().contains("https")) {
            baseURL = msession.getURL() + "/easycode/";
        } else {
            baseURL = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }

        StringRequest myReq = new StringRequest(Request.Method.POST,
                baseURL + "search_sites.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        // If the fragment is no longer attached, it stops here, before making
                        // toasts or touching the list.
                        if (getActivity() == null)
                            return;
                        mListLocation = new ArrayList<JSONObject>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("object", "" + jsonObject);

                            // optString returns "" for a missing flag, so only an explicit "0"
                            // shows the server message. Any other value goes to the records
                            // branch.
                            if (jsonObject.optString("flag").equals("0")) {
                                Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                // getJSONArray throws when "user_records" is absent; the catch
                                // below logs the error.
                                JSONArray jsonarray = jsonObject.getJSONArray("user_records");
                                Log.e("locationdata", "" + jsonarray);
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject object = jsonarray.getJSONObject(i);
                                    mListLocation.add(object);
                                }
                            }
                        } catch (Exception e) {
                            if (e.getMessage() != null)
                                Log.d("Error: ", e.getMessage());
                        }
                        // Runs even after an exception, with whatever rows were added before it. A
                        // "0" flag or an unparsable body therefore clears the list.
                        mAdapter.updateList(mListLocation);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The dialog is dismissed inside try so an already-null mBar does no harm; finally
                // always clears the field.
                try {
                    mBar.dismiss();
                } catch (Exception e) {

                } finally {
                    mBar = null;
                }
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form body, so it sends the field values as
                // they are at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("state", state);
                params.put("radius", radius);
                params.put("company", company);
                params.put("zip", zip);
                params.put("latitude", latitude);
                params.put("longitude", longitude);
                Log.e("paramlocation", "" + params);
                return params;
            }
        };

        // Each attempt waits up to 50000 ms. Because retry rethrows the error, the first timeout
        // or failure goes straight to onErrorResponse, whatever the retry count says.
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
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(myReq);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("destroy", "+onDestroy()");
        // mBar may already be null after a response; the catch absorbs that, and the dialog cannot
        // outlive the fragment.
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
    }

}
