/*
 * Binds a list of JSON door records to tile views and, on a tap, asks a server to activate that
 * door. getView fills each tile from the record's name, action and image fields, and greys the
 * tile out when rowaccess_access is "no". Its click listener ignores repeat taps for one second
 * and then takes one of two paths. When the session's cloud flag is set, the ids are kept in
 * fields and checkECtoken runs: if the bearer token has expired, getECToken fetches a new one
 * first; either way opendoorCloud then posts to the activate endpoint. Otherwise opendoor posts
 * form parameters to opening_time.php, and every request callback dismisses and nulls the shared
 * mBar dialog.
 */
package com.selteno.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.utils.AppSession;
import com.selteno.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccessIconListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Held by reference, so updateList clears and refills the same list object the caller passed
     * to the constructor.
     */
    public ArrayList<JSONObject> storageacccesslist;
    /**
     * Tap guard: set on the first tap, then cleared by a one-second timer, so taps in between do
     * nothing.
     */
    private boolean boolButton;
    /**
     * Filled in getView and sent as the "version" parameter by opendoor.
     */
    private String versionname = "";
    /**
     * Door and site ids of the latest cloud tap, kept in fields because getECToken's callback runs
     * later and must know which door to open.
     */
    private String str_Stored_deviceid = "";
    private String str_Stored_sitecode = "";
    private AppSession msession;

    /**
     * Package-private, so only classes in this package can build the adapter.
     */
    MyAccessIconListAdapter(Context context, ArrayList<JSONObject> data) {
        this.context = context;
        this.storageacccesslist = data;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.storageacccesslist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the record; callers that need the record read
        // storageacccesslist directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new view is inflated on every call instead of reusing the recycled view, so the tag
        // and click listener are always attached fresh.
        View viewpagerdoorsliding = mLayoutInflater.inflate(R.layout.viewpager_doorslidingnewlayout, null);
        // msession is only set here, so the click handler and all request methods depend on at
        // least one tile having been bound.
        msession = AppSession.getInstance(context);
        try {
            // If the lookup fails, versionname keeps its previous value, which is "" before any
            // successful lookup.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ImageView IVgateimage = (ImageView) viewpagerdoorsliding.findViewById(R.id.IVgateimage);
        TextView TVgatename = (TextView) viewpagerdoorsliding.findViewById(R.id.TVgatename);
        TextView TVgatestatus = (TextView) viewpagerdoorsliding.findViewById(R.id.TVgatestatus);
        LinearLayout lldoorbackground = (LinearLayout) viewpagerdoorsliding.findViewById(R.id.lldoorbackground);
        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
        Typeface normalTypeface = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        TVgatestatus.setTypeface(boldTypeface);
        TVgatename.setTypeface(normalTypeface);
        JSONObject jsonObject = this.storageacccesslist.get(position);
        TVgatename.setText(jsonObject.optString("name"));
        TVgatestatus.setText(jsonObject.optString("action"));
        viewpagerdoorsliding.setTag(position);
        // Only the exact value "no" dims the tile; any other value, including the "" that
        // optString returns for a missing key, is shown as accessible.
        if (jsonObject.optString("rowaccess_access").equals("no")) {
            TVgatename.setTextColor(Color.parseColor("#E7E7E7"));
            TVgatestatus.setTextColor(Color.parseColor("#E7E7E7"));
            // Spaces become %20 so Picasso receives a loadable URL; for example "door a.png"
            // becomes "door%20a.png".
            final String str_urlpath = jsonObject.optString("door_close_image").replaceAll(" ", "%20");
            // An empty URL, which is also what a missing key gives, falls back to the app icon;
            // the placeholder and error images show that same icon while loading or when loading
            // fails.
            if (str_urlpath != "" && str_urlpath != null && !str_urlpath.isEmpty()) {
                Picasso.with(context).load(str_urlpath).placeholder(R.mipmap.appiconnew).error(R.mipmap.appiconnew).into(IVgateimage);
            } else {
                Picasso.with(context).load(R.mipmap.appiconnew).into(IVgateimage);
            }
            lldoorbackground.setBackgroundResource(R.drawable.imagebacgroundlightgray);
        } else {
            TVgatestatus.setTextColor(Color.parseColor("#000000"));
            TVgatename.setTextColor(Color.parseColor("#000000"));
            final String str_urlpath = jsonObject.optString("door_open_image").replaceAll(" ", "%20");
            if (str_urlpath != "" && str_urlpath != null && !str_urlpath.isEmpty()) {
                Picasso.with(context).load(str_urlpath).placeholder(R.mipmap.appiconnew).error(R.mipmap.appiconnew).into(IVgateimage);
            } else {
                Picasso.with(context).load(R.mipmap.appiconnew).into(IVgateimage);
            }
            lldoorbackground.setBackgroundResource(R.drawable.imagebacground);
        }

        viewpagerdoorsliding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap inside the one-second window returns here; onTick is empty because
                // only onFinish, which clears the flag, matters.
                if (boolButton)
                    return;

                boolButton = true;
                new CountDownTimer(1000, 100) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        boolButton = false;
                    }
                }.start();

                // The record is read again when the tap happens, so after updateList the tile acts
                // on whatever record now sits at its position.
                JSONObject jsonObject = storageacccesslist.get(position);

                Log.d("objectnew", "" + jsonObject);

                String id = jsonObject.optString("id");
                String siteid = jsonObject.optString("siteid");
                String str_rowdata = jsonObject.optString("rowaccess_access");
                String str_Payment = jsonObject.optString("user_payment");

                // A request goes out only when rowaccess_access is not "no" and user_payment is
                // not "yes"; for example "yes" with "no" opens the door, while "yes" with "yes"
                // does nothing beyond starting the timer.
                if (!str_rowdata.equals("no")) {
                    if (!str_Payment.equals("yes")) {
                        if (msession.getCloudEC()) {
                            str_Stored_deviceid = id;
                            str_Stored_sitecode = siteid;
                            checkECtoken();
                        } else {
                            opendoor(id, siteid);
                        }
                    }
                }
            }
        });

        return viewpagerdoorsliding;
    }

    /**
     * Replaces the contents in place, then notifyDataSetChanged makes the list view call getView
     * again for the new records.
     */
    void updateList(List<JSONObject> previousArrayList) {
        this.storageacccesslist.clear();
        this.storageacccesslist.addAll(previousArrayList);
        notifyDataSetChanged();
    }

    // Check to see if EC Token has expired or not
    private void checkECtoken() {
        // When the token has expired, the door is opened from getECToken's success callback after
        // the new token is saved; otherwise it is opened right away.
        boolean isTokenExpired = MyApplication.getInstance().checkECTokenExpire();
        if (isTokenExpired) {
            getECToken();
        } else {
            opendoorCloud(str_Stored_deviceid, str_Stored_sitecode);
        }
    }

    // Open the device through the cloud API
    private ProgressDialog mBar;

    /**
     * The context must be an AppCompatActivity, or the cast throws; the early return avoids
     * showing a dialog over an activity that is finishing.
     */
    private void opendoorCloud(final String deviceid, final String str_sitename) {
        if (context == null || ((AppCompatActivity) context).isFinishing()) {
            return;
        }

        // The dialog is shown with no title or message, and its content is then replaced by a bare
        // spinner.
        mBar = ProgressDialog.show(context, null, null);
        mBar.setContentView(new ProgressBar(context));

        String str_baseurl = msession.getURL() + "/v2/ecsites/";
        String str_siteid = str_sitename + "/ecaccesspoints/";
        String str_epid = deviceid + "/activate";
        // For example, site "12" and device "7" give the session URL followed by
        // /v2/ecsites/12/ecaccesspoints/7/activate.
        String url = str_baseurl + str_siteid + str_epid;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // mBar may already be null or dismissed, so any exception is swallowed;
                        // nulling it in finally leaves no stale dialog behind.
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        try {
                            // ResultDesc is shown whatever ResultCode says; if either key is
                            // missing, getString throws, the error is logged and no toast appears.
                            JSONObject mainobj = new JSONObject(response);
                            String resultcode = mainobj.getString("ResultCode");
                            String resultDesc = mainobj.getString("ResultDesc");
                            Toast.makeText(context, resultDesc, Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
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

                // A response body gives a generic re-login toast, no connection gives the
                // no_internet string and a timeout gives its own message; any other error shows
                // nothing.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        Toast.makeText(context, "Failed to activate device.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    try {
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof TimeoutError) {
                    try {
                        Toast.makeText(context, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Headers are built when Volley sends the request, so a token that getECToken has
                // just saved is the one used.
                headers.put("Authorization", "Bearer " + msession.getECToken());
                return headers;
            }
        };
        int socketTimeout = 30000;//30 seconds
        // 30-second initial timeout and up to 3 retries, with each retry lengthening the timeout
        // by the backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        if (context != null) {
            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }

    private void opendoor(final String deviceid, final String str_sitename) {
        // Not cancelable, so the spinner stays up until one of the request callbacks dismisses it.
        mBar = new ProgressDialog(context, R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        String baseurl = null;
        String commonurl = "/easycode/";
        if (msession.getURL().contains("https")) {
            baseurl = msession.getURL() + commonurl;
        } else {
            baseurl = "https://" + msession.getURL().replaceFirst("^http://", "") + commonurl;
        }
        String url = baseurl + "opening_time.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }

                        // This check runs before any JSON parsing because this reply is plain
                        // text; lower-casing makes the match case-insensitive.
                        if (response.toLowerCase().contains("please first logged")) {
                            try {
                                Log.d("accessico", "Telling user to log out and back in again");
                                Toast.makeText(context, "Failed to activate device.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                            return;
                        }

                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            Log.d("objects", "" + jsonobject);
                            // Only a flag equal to integer 1 shows the success toast; any other
                            // flag, or a body that is not JSON, is only logged.
                            if (jsonobject.has("flag") && jsonobject.getInt("flag") == 1) {
                                Toast.makeText(context, "Device Activated", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            if (e.getMessage() != null)
                                Log.d("Error: ", e.getMessage());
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

                // The error body is parsed as JSON and its "error" field shown; a body that is not
                // JSON is only logged, and a missing field shows an empty toast.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        JSONObject json = new JSONObject(volleyError.getMessage());
                        String errors = json.optString("error");
                        Toast.makeText(context, errors, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as POST form fields: the session's user id and key, the tapped door and
                // site, and the version read in getView.
                params.put("user_id", msession.getuserid());
                params.put("door_id", deviceid);
                params.put("site_id", str_sitename);
                params.put("version", versionname);
                params.put("code_type", "android");
                params.put("activation_type", "Button");
                params.put("session_key", msession.getsessionid());
                Log.d("params==", "" + params.keySet());
                return params;
            }
        };

        // retry rethrows the error at once, so Volley makes no second attempt and goes straight to
        // onErrorResponse; each attempt may wait 50 seconds.
        request.setRetryPolicy(new RetryPolicy() {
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
            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }

    // Fetches a new EC token, then opens the stored device
    private void getECToken() {
        String baseurl = msession.getURL();
        String commonurl = "/v2/authtoken";
        String url = baseurl + commonurl;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            // This method never shows mBar, so this only clears a dialog left from
                            // an earlier request; when mBar is null the exception is caught and
                            // ignored.
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }
                        try {
                            jsonObject = new JSONObject(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // optString and optLong give "" and 0 when the reply lacks these keys, and
                        // those values are still saved.
                        msession.setECToken(jsonObject.optString("access_token"));
                        msession.setECTokenTimeOut(jsonObject.optLong("expires_in"));

                        Date now = new Date();
                        long nowepoch = now.getTime();
                        // The issue time is saved in epoch milliseconds together with the lifetime
                        // from expires_in.
                        msession.setECTokenDateTime(nowepoch);

                        Log.d(getClass().getName(), "Token Returned");
                        // Reached only after a successful parse; a body that is not JSON returns
                        // earlier and no door is opened.
                        opendoorCloud(str_Stored_deviceid, str_Stored_sitecode);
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

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    try {
                        Toast.makeText(context, "Failed to activate device.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    try {
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof TimeoutError) {
                    try {
                        Toast.makeText(context, "Timeout Connecting to server.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The client_credentials grant carries the user's own login in the
                // ecuser_credentials field, while the Basic header identifies the app.
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                params.put("ecuser_credentials", getUserCredentials(msession.getemail(), msession.getpassword()));
                Log.d("getECToken", "" + params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + getApiAccessString());
                return headers;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        if (context != null) {
            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }

    // Use "Basic Auth" to generate the authentication for getting the Easy Cloud token for the user
    private String getApiAccessString() {
        return MyApplication.getInstance().getApiAccessString();
    }

    // Base64 of "ecslc:<email>:<password>"
    private String getUserCredentials(String email, String password) {
        String usercred = null;
        Charset UTF8 = Charset.forName("UTF-8");
        // For example, email "a@b" and password "p" give "ecslc:a@b:p" before encoding;
        // Base64.DEFAULT wraps long output and adds a trailing newline.
        String readytoencode = "ecslc" + ":" + email + ":" + password;
        byte[] authEncBytes = Base64.encode(readytoencode.getBytes(UTF8), Base64.DEFAULT);
        String encode = new String(authEncBytes);
        usercred = encode;
        return usercred;
    }
}
