/*
 * Shows site JSON objects as rows with the site name and a space-joined street address, city and
 * zip. Each bind also refreshes the session and the app version name, which addlocations uses.
 * That method shows a blocking spinner and POSTs the site id, user id, session key and version to
 * addLocation.php under the server's easycode path. It reports JSON error bodies or a lost
 * connection through toasts.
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

public class MyALLLocationAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared by reference with the caller; updateList mutates this same object.
     */
    public ArrayList<JSONObject> dataList;
    private AppSession msession;
    private ProgressDialog mBar;
    private String versionname = "";



    public MyALLLocationAdapter(Context context, ArrayList<JSONObject> dataList) {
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
        // Returns the position as an Integer; the JSON object must be read from dataList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {


        if (view == null) {
            view =  View.inflate(context,R.layout.listitem_location,null);
        }
        // msession and versionname are assigned only here, so addlocations needs getView to have
        // run at least once, otherwise msession is still null.
        msession = AppSession.getInstance(context);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tvName = (TextView) view.findViewById(R.id.TVlocationname);
        TextView tvAddress = (TextView) view.findViewById(R.id.TVaddress);
        // Both fonts are reloaded from assets on every bind.
        Typeface tfBebasRegular = Typeface.createFromAsset(context.getAssets(), "Lato-Heavy.ttf");
        Typeface tfMontserratRegular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        tvName.setTypeface(tfBebasRegular);
        tvAddress.setTypeface(tfMontserratRegular);


        JSONObject f = dataList.get(position);
        // optString gives "" for missing keys, so an object with only zip "12345" shows "  12345".
        String strAddress = f.optString("street_address") + " " + f.optString("city") + " " + f.optString("zip");
        tvAddress.setText(strAddress);
        String strCity = f.optString("site_name");
        tvName.setText(strCity);



        return view;
    }

    // Replace all elements of the list
    public void updateList(ArrayList<JSONObject> dataList22) {
        // Clearing before adding means passing the adapter's own list leaves it empty.
        dataList.clear();
        dataList.addAll(dataList22);
        notifyDataSetChanged();

    }

    private void addlocations(final String siteid) {

        mBar = new ProgressDialog(context,R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();




        String url;

        if(msession.getURL().contains("https")) {

            url = msession.getURL()+"/easycode/";
        }
        else {

            url = "https://"+msession.getURL().replaceFirst("^http://", "")+"/easycode/";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"addLocation.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {

                            // Exceptions from dismiss are ignored, and the field is nulled in
                            // finally so a later call creates a new dialog.
                            mBar.dismiss();

                        } catch (Exception e) {

                        } finally {
                            mBar = null;
                        }

                        try {

                            // Any parse failure is caught and dropped below.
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


                            // The raw error body is parsed as JSON to show its "error" field;
                            // non-JSON bodies are only printed.
                            VolleyError volleyErrornew = new VolleyError(new String(error.networkResponse.data));


                            try {
                                JSONObject object = new JSONObject(volleyErrornew.getMessage());

                                Toast.makeText(context, object.optString("error"), Toast.LENGTH_LONG).show();
                            }
                            catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (error instanceof NoConnectionError) {

                            // Timeouts and other body-less errors produce no toast.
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
                // Sends the version name last read in getView, or "" if the package lookup failed.
                signparams.put("version",versionname);
                signparams.put("code_type","android");
                signparams.put("session_key", msession.getsessionid());

                Log.e("paramsaddlocation==", signparams.keySet()+"");

                return signparams;
            }
        };

        // retry rethrows, so a failure or the 50 s timeout ends the request after one attempt.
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

        // Only a null context is checked; the dialog has already been shown by this point.
        if (context != null) {
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        }

    }
}
