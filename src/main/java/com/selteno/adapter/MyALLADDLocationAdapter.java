/*
 * Binds a list of site JSON objects to rows showing the site name and a comma-joined address, each
 * row with an add button. Tapping the button reads the row's site_id and POSTs it, with the user
 * id, session key and app version, to addLocation.php on the server's easycode path. A
 * non-cancelable spinner is shown while the request runs. getView sets the session and version
 * fields that addlocations reads, and a tap can only come from a row that getView has built. Error
 * responses with a JSON body, or a lost connection, are reported as toasts.
 */
package com.selteno.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.utils.AppSession;
import com.selteno.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyALLADDLocationAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is held by reference, so updateList and the click handler read and change
     * the same object the caller passed in.
     */
    public ArrayList<JSONObject> dataList;
    private AppSession msession;
    private ProgressDialog mBar;
    private String versionname = "";

    public MyALLADDLocationAdapter(Context context, ArrayList<JSONObject> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;

    }

    @Override
    public int getCount() {

        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the JSON object; code that needs the data reads
        // dataList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        if (view == null) {
            view = View.inflate(context, R.layout.listitem_add_location, null);
        }
        // Session and version name are refreshed on every bind; addlocations depends on these
        // fields being set.
        msession = AppSession.getInstance(context);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvlocationName = (TextView) view.findViewById(R.id.TVlocationname);
        TextView tvdistancemeter = (TextView) view.findViewById(R.id.TVdistancemeter);
        TextView tvaddress = (TextView) view.findViewById(R.id.TVaddress);
        TextView tvopen = (TextView) view.findViewById(R.id.TVopen);
        TextView tvtime = (TextView) view.findViewById(R.id.TVtime);
        TextView txtadd = (TextView) view.findViewById(R.id.TVadd);
        ImageView mAdd = (ImageView) view.findViewById(R.id.IVadd);


        // Fonts are loaded from assets again each time a row is bound.
        Typeface tfOSlabM = Typeface.createFromAsset(context.getAssets(), "Lato-Heavy.ttf");
        Typeface tfmontserratregular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        Typeface tfbold = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");

        txtadd.setTypeface(tfmontserratregular);
        tvtime.setTypeface(tfmontserratregular);
        tvaddress.setTypeface(tfmontserratregular);
        tvdistancemeter.setTypeface(tfbold);
        tvlocationName.setTypeface(tfOSlabM);
        tvopen.setTypeface(tfbold);


        JSONObject f = dataList.get(position);

        // optString yields "" for missing keys, so an object with only site_name shows ",,," as
        // its address.
        final String locationAddress = f.optString("street_address") + "," + f.optString("city") + "," + f.optString("state") + "," + f.optString("zip");
        final String  locationName = f.optString("site_name");

        tvlocationName.setText(locationName);
        tvaddress.setText(locationAddress);

        // The listener is replaced on every bind and looks up dataList by the captured position
        // when tapped, so it sends whatever object sits at that index at click time.
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject obj = dataList.get(position);
                Log.e("obj", obj + "");
                String siteid = obj.optString("site_id");
                addlocations(siteid);


            }
        });

        return view;
    }

    // Replace all elements of the list
    public void updateList(ArrayList<JSONObject> dataList22) {
        // Clearing first means that passing the adapter's own list leaves it empty, and the
        // caller's list changes too, since it is the same object.
        dataList.clear();
        dataList.addAll(dataList22);
        notifyDataSetChanged();

    }

    private void addlocations(final String siteid) {

        mBar = new ProgressDialog(context, R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();


        String url;
        if (msession.getURL().contains("https")) {

            url = msession.getURL() + "/easycode/";
        } else {

            url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "addLocation.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Any exception from dismiss is ignored, and the field is nulled in
                            // finally, so the next request builds a fresh dialog.
                            mBar.dismiss();

                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }
                        try {

                            // Any parse failure here is swallowed by the catch below.
                            JSONObject object = new JSONObject(response);

                            Log.e("objects", object+"");

                            if (object.has("flag")) {

                                int flagonly = object.getInt("flag");

                                if (flagonly != 0) {
                                    object.getInt("flag");
                                }
                            }
                        }
                        catch (Exception e) {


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
                        if (error.networkResponse != null && error.networkResponse.data != null) {

                            // The error body is wrapped so its text can be parsed as JSON and its
                            // "error" field shown; a body that isn't JSON is only printed.
                            VolleyError volleyErrornew = new VolleyError(new String(error.networkResponse.data));

                            try {
                                JSONObject object = new JSONObject(volleyErrornew.getMessage());

                                Toast.makeText(context, object.optString("error"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {

                            // Timeouts and other errors without a body show no message.
                            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }


                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> signparams = new HashMap<String, String>();

                signparams.put("user_id", msession.getuserid());
                signparams.put("site_id", siteid);
                // versionname is whatever getView last read, and stays empty if the package lookup
                // failed.
                signparams.put("version", versionname);
                signparams.put("code_type", "android");
                signparams.put("session_key", msession.getsessionid());

                Log.e("paramsaddlocation==", signparams.keySet() + "");

                return signparams;
            }
        };

        // retry rethrows the error, so the first failure or 50 s timeout goes straight to the
        // error listener with no further attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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

        if (context != null) {
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        }

    }

}
