/*
 * Builds one list row per unit JSON object, choosing which lock, unlock, alarm and status views
 * show from the object's string flags. For two of its three branches, the phone's distance to the
 * site also decides. getView reads every flag with optString, so absent keys act as empty strings,
 * then applies its rules in a fixed order where each later step can override the visibility an
 * earlier step set. Two POST helpers talk to the session's server: opencloseunit posts to
 * open_unit.php and, on flag 1, writes the new isLocked into the row object and chains
 * call_Lock_API to overlock.php. Both helpers share the mBar dialog field and the msession that
 * getView assigns.
 */
package com.selteno.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.gps.GPSTracker;
import com.selteno.utils.AppSession;
import com.selteno.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccessUnitListAdapter extends BaseAdapter {

    /**
     * Used for inflation, fonts, the package lookup, dialogs and toasts, so it must stay valid
     * while requests are in flight.
     */
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Rows are read by index, and opencloseunit edits these JSON objects in place rather than
     * replacing them.
     */
    public ArrayList<JSONObject> dataList;
    /**
     * Holds one progress dialog at a time; each request helper creates a new one, and both of its
     * listeners dismiss it and set the field to null.
     */
    private ProgressDialog mBar;
    /**
     * Assigned only in getView, so opencloseunit and call_Lock_API need at least one prior getView
     * call before they read the URL, user id and session key from it.
     */
    private AppSession msession;
    /**
     * Filled in by getView from the package info and sent as the "version" parameter; it keeps its
     * last value, "" at first, if the lookup fails.
     */
    private String versionname = "";
    /**
     * Passed on by opencloseunit to call_Lock_API, which sends it as deviceId; it starts as an
     * empty string.
     */
    private String str_deviceid = "";

    /**
     * Keeps the caller's list reference rather than a copy, so the caller and this adapter see the
     * same rows.
     */
    MyAccessUnitListAdapter(Context context, ArrayList<JSONObject> dataList) {

        this.context = context;
        this.dataList = dataList;
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {

        return dataList.size();
    }

    /**
     * Returns the position itself as a boxed Integer, the same number getItemId gives, not the
     * row's JSON object.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated on every call, so nothing carries over from a recycled view; every
     * visibility the row needs is set here.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        vi = mLayoutInflater.inflate(R.layout.myaccess_listitemunits, null);

        // Refreshed on each call; the request helpers read this field.
        msession = AppSession.getInstance(context);

        try {
            // The version name is read again on every row; on NameNotFoundException versionname
            // keeps its previous value.
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionname = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The holder is filled from the fresh view and attached as its tag at the end.
        myHolder myHolder = new myHolder();
        myHolder.TVunittitle = (TextView) vi.findViewById(R.id.TVunittitle);
        myHolder.TVunitname = (TextView) vi.findViewById(R.id.TVunitname);
        myHolder.TVlock = (TextView) vi.findViewById(R.id.TVlock);
        myHolder.TValarm = (TextView) vi.findViewById(R.id.TValarm);
        myHolder.TVunlock = (TextView) vi.findViewById(R.id.TVunloack);
        myHolder.TVaccessgranted = (TextView) vi.findViewById(R.id.TVaccessgranted);
        myHolder.TVcustomerunitaccountsuspended = (TextView) vi.findViewById(R.id.TVcustomerunitaccountsuspended);
        myHolder.TVUnitisLocked = (TextView) vi.findViewById(R.id.TVUnitisLocked);
        myHolder.IVAlarm = (ImageView) vi.findViewById(R.id.IVAlarm);
        myHolder.IVLock = (ImageView) vi.findViewById(R.id.IVLock);
        myHolder.lllock = (LinearLayout) vi.findViewById(R.id.lllock);
        myHolder.llunlock = (LinearLayout) vi.findViewById(R.id.llunlock);
        myHolder.llalarm = (LinearLayout) vi.findViewById(R.id.llalarm);

        // Medium goes to the title, access text and unit name, and Bold to the lock, unlock and
        // alarm labels.
        Typeface face3 = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
        Typeface face = Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf");
        Typeface face1 = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        Typeface face2 = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
        myHolder.TVunittitle.setTypeface(face3);
        myHolder.TVaccessgranted.setTypeface(face3);
        myHolder.TVunitname.setTypeface(face3);
        myHolder.TVlock.setTypeface(face2);
        myHolder.TVunlock.setTypeface(face2);
        myHolder.TValarm.setTypeface(face2);

        // optString returns "" for a missing key, so an absent flag fails every equals("yes") test
        // below.
        JSONObject person = dataList.get(position);

        myHolder.TVunitname.setText(person.optString("unit_number"));

        String isLocked, alarmActive, alarmTrig, user_payment;

        // The tests are exact and case-sensitive: only "No" picks this branch. A missing
        // electronic_lock reads as "" and falls through to the hasLocks test.
        if (person.optString("electronic_lock").equals("No")) {

            // All lock rows start hidden. INVISIBLE on the suspended text keeps its space in the
            // layout, while GONE removes a view's space.
            myHolder.lllock.setVisibility(View.GONE);
            myHolder.llunlock.setVisibility(View.GONE);
            myHolder.TVaccessgranted.setVisibility(View.GONE);
            myHolder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
            myHolder.lllock.setClickable(false);
            myHolder.llunlock.setClickable(false);
            myHolder.llalarm.setVisibility(View.GONE);

            // The alarm row shows only when alarmActive is "yes", with the on icon when alarm_trig
            // is also "yes" and the off icon otherwise.
            alarmActive = person.optString("alarmActive");
            alarmTrig = person.optString("alarm_trig");
            if (alarmActive.equals("yes")) {
                myHolder.llalarm.setVisibility(View.VISIBLE);
                if (alarmTrig.equals("yes")) {
                    myHolder.IVAlarm.setImageResource(R.mipmap.alarmicon);
                    myHolder.TValarm.setText(R.string.Alarm_On);
                } else {
                    myHolder.IVAlarm.setImageResource(R.mipmap.alarmiconoff);
                    myHolder.TValarm.setText(R.string.Alarm_Off);
                }
            }
            user_payment = person.optString("user_payment");
            // Runs after the alarm step, so a paying-user row hides the alarm again and shows the
            // gray locked state instead.
            if (user_payment.equals("yes")) {
                myHolder.llalarm.setVisibility(View.GONE);
                myHolder.lllock.setVisibility(View.VISIBLE);
                myHolder.llunlock.setVisibility(View.GONE);
                myHolder.IVLock.setImageResource(R.mipmap.graylockedicon);
                myHolder.TVUnitisLocked.setVisibility(View.VISIBLE);
                myHolder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
                myHolder.TVaccessgranted.setVisibility(View.GONE);
            }

            // The distance step runs only when "latitude" is present and latitude and longitude
            // both parse as numbers.
            if (person.has("latitude") && isNumber(person.optString("latitude")) && isNumber(person.optString("longitude"))) {
                // sitedis is the allowed radius in metres. It stays 1000 unless meters_distance
                // parses.
                double sitedistance, sitedis = 1000;
                GPSTracker gpsTracker = new GPSTracker(context);
                Double sitelatitude = Double.parseDouble(person.optString("latitude"));
                Double sitelongdiude = Double.parseDouble(person.optString("longitude"));
                Double mylatitude = gpsTracker.getLatitude();
                Double mylongitude = gpsTracker.getLongitude();
                // distance gives kilometres, which are rounded to two places and then scaled to
                // metres, so the result moves in steps of 10 m: 0.2537 km rounds to 0.25 and
                // becomes 250 m.
                double tempkm = distance(sitelatitude, sitelongdiude, mylatitude, mylongitude);
                tempkm = round(tempkm, 2);
                double mydistance = tempkm * 1000;
                int myintdistance = (int) mydistance;

                /*Site distance*/
                try {
                    // A missing meters_distance reads as "" and makes parseDouble throw, so the
                    // catch leaves sitedis at 1000.
                    sitedistance = Double.parseDouble(person.optString("meters_distance"));
                    sitedis = sitedistance;
                    int intsitedistance = (int) sitedistance;
                    Log.d("sitedis====", "" + intsitedistance);
                    Log.d("mydist====", "" + myintdistance);
                } catch (Exception e) {
                    Log.d("Default sitedis====", "1000");
                    Log.d("mydist====", "" + myintdistance);
                }
                // Both sides are whole metres. For example, 1230 m against the default 1000 shows
                // the gray locked state; a distance equal to the radius leaves the row as the
                // earlier steps set it.
                if (myintdistance > (int) sitedis) {
                    myHolder.llalarm.setVisibility(View.GONE);
                    myHolder.lllock.setVisibility(View.VISIBLE);
                    myHolder.llunlock.setVisibility(View.GONE);
                    myHolder.IVLock.setImageResource(R.mipmap.graylockedicon);
                    myHolder.TVUnitisLocked.setVisibility(View.VISIBLE);
                    myHolder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
                    myHolder.TVaccessgranted.setVisibility(View.GONE);
                }
            }

        } else if (person.optString("hasLocks").equals("yes")) {
            // Within the hasLocks branch, only "yes" shows the locked row. Any other value,
            // including a missing key, shows the unlocked row with the access-granted text.
            isLocked = person.optString("isLocked");
            if (isLocked.equals("yes")) {

                myHolder.lllock.setVisibility(View.VISIBLE);
                myHolder.llunlock.setVisibility(View.GONE);
                myHolder.TVlock.setText(R.string.str_Locked);
                myHolder.TVaccessgranted.setVisibility(View.INVISIBLE);
            } else {
                myHolder.lllock.setVisibility(View.GONE);
                myHolder.llunlock.setVisibility(View.VISIBLE);
                myHolder.TVunlock.setText(R.string.str_Unlocked);
                myHolder.TVaccessgranted.setVisibility(View.VISIBLE);
            }
            // These settings apply to both lock states before the alarm, payment and distance
            // steps run in the same order as in the first branch.
            myHolder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
            myHolder.lllock.setClickable(false);
            myHolder.llunlock.setClickable(false);
            myHolder.llalarm.setVisibility(View.GONE);

            alarmActive = person.optString("alarmActive");
            alarmTrig = person.optString("alarm_trig");
            if (alarmActive.equals("yes")) {
                myHolder.llalarm.setVisibility(View.VISIBLE);
                if (alarmTrig.equals("yes")) {
                    myHolder.IVAlarm.setImageResource(R.mipmap.alarmicon);
                    myHolder.TValarm.setText(R.string.Alarm_On);
                } else {
                    myHolder.IVAlarm.setImageResource(R.mipmap.alarmiconoff);
                    myHolder.TValarm.setText(R.string.Alarm_Off);
                }
            }

            user_payment = person.optString("user_payment");
            if (user_payment.equals("yes")) {
                myHolder.llalarm.setVisibility(View.GONE);
                myHolder.lllock.setVisibility(View.VISIBLE);
                myHolder.llunlock.setVisibility(View.GONE);
                myHolder.IVLock.setImageResource(R.mipmap.graylockedicon);
                myHolder.TVUnitisLocked.setVisibility(View.VISIBLE);
                myHolder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
                myHolder.TVaccessgranted.setVisibility(View.GONE);
            }

            // The same distance override as in the first branch, with the same 1000 m default and
            // 10 m steps.
            if (person.has("latitude") && isNumber(person.optString("latitude")) && isNumber(person.optString("longitude"))) {
                double sitedistance, sitedis = 1000;
                GPSTracker gpsTracker = new GPSTracker(context);
                Double sitelatitude = Double.parseDouble(person.optString("latitude"));
                Double sitelongdiude = Double.parseDouble(person.optString("longitude"));
                Double mylatitude = gpsTracker.getLatitude();
                Double mylongitude = gpsTracker.getLongitude();
                double tempkm = distance(sitelatitude, sitelongdiude, mylatitude, mylongitude);
                tempkm = round(tempkm, 2);
                double mydistance = tempkm * 1000;
                int myintdistance = (int) mydistance;

                /*Site distance*/
                try {
                    sitedistance = Double.parseDouble(person.optString("meters_distance"));
                    sitedis = sitedistance;
                    int intsitedistance = (int) sitedistance;
                    Log.d("sitedis====", "" + intsitedistance);
                    Log.d("mydist====", "" + myintdistance);
                } catch (Exception e) {
                    Log.d("Default sitedis====", "1000");
                    Log.d("mydist====", "" + myintdistance);
                }
                if (myintdistance > (int) sitedis) {
                    myHolder.llalarm.setVisibility(View.GONE);
                    myHolder.lllock.setVisibility(View.VISIBLE);
                    myHolder.llunlock.setVisibility(View.GONE);
                    myHolder.IVLock.setImageResource(R.mipmap.graylockedicon);
                    myHolder.TVUnitisLocked.setVisibility(View.VISIBLE);
                    myHolder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
                    myHolder.TVaccessgranted.setVisibility(View.GONE);
                }
            }
        } else {
            // When there are no electronic lock and no hasLocks, no lock row is shown and no
            // distance check runs; only the alarm row can appear.
            myHolder.lllock.setVisibility(View.GONE);
            myHolder.llunlock.setVisibility(View.GONE);
            myHolder.TVaccessgranted.setVisibility(View.GONE);
            myHolder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
            myHolder.lllock.setClickable(false);
            myHolder.llunlock.setClickable(false);
            myHolder.llalarm.setVisibility(View.GONE);

            alarmActive = person.optString("alarmActive");
            alarmTrig = person.optString("alarm_trig");
            if (alarmActive.equals("yes")) {
                myHolder.llalarm.setVisibility(View.VISIBLE);
                if (alarmTrig.equals("yes")) {
                    myHolder.IVAlarm.setImageResource(R.mipmap.alarmicon);
                    myHolder.TValarm.setText(R.string.Alarm_On);
                } else {
                    myHolder.IVAlarm.setImageResource(R.mipmap.alarmiconoff);
                    myHolder.TValarm.setText(R.string.Alarm_Off);
                }
            }

            user_payment = person.optString("user_payment");
            // Either a paying user or hasOverlocks "yes" hides the alarm row that the step above
            // may have shown.
            if (user_payment.equals("yes")) {
                myHolder.llalarm.setVisibility(View.GONE);
            } else if (person.optString("hasOverlocks").equals("yes")) {
                myHolder.llalarm.setVisibility(View.GONE);
            }
        }

        myHolder.lllock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });

        myHolder.llunlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The holder is stored as the tag, although getView builds a new one each time and never
        // reads a tag back.
        vi.setTag(myHolder);
        return vi;
    }

    /**
     * Clears before copying, so passing the adapter's own dataList leaves it empty; otherwise the
     * rows are replaced and the list redraws.
     */
    public void updateList(ArrayList<JSONObject> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Posts an open or close request for one unit. pos indexes dataList and strstatus becomes the
     * row's new isLocked value when the server answers with flag 1.
     */
    private void opencloseunit(final String siteunitid, final String siteid, final int pos, final String strstatus) {

        // The dialog is not cancelable, so it stays up until a listener dismisses it.
        mBar = new ProgressDialog(context, R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        String baseurl;
        if (msession.getURL().contains("https")) {
            baseurl = msession.getURL() + "/easycode/";
        } else {
            baseurl = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }

        final String url = baseurl + "open_unit.php";
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed and nulled before the reply is parsed, so the
                        // new dialog that call_Lock_API opens below is not cleared by this finally
                        // block.
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }

                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.d("objects", "" + obj);

                            // A reply without "flag", or with any value other than 1, changes
                            // nothing; a non-numeric flag makes getInt throw, which the catch
                            // below logs.
                            if (obj.has("flag")) {
                                int icode = obj.getInt("flag");
                                if (icode == 1) {
                                    // pos is read when the reply arrives; if updateList shrank the
                                    // list by then, get throws and the catch logs it.
                                    JSONObject person = dataList.get(pos);
                                    Log.d("person====", "" + person);
                                    // The row object is changed in place, so the new isLocked
                                    // shows the next time getView builds that row.
                                    person.put("isLocked", strstatus);
                                    Log.d("person====", "" + person);
                                    String lockid = person.optString("site_key");
                                    call_Lock_API(strstatus, lockid, str_deviceid);
                                }
                            }
                        } catch (Exception e) {
                            Log.d("opencloseunit", "Error: " + e.getMessage());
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
                // Without a response body, only a NoConnectionError gets a toast; other failures
                // end silently.
                if (error.networkResponse == null || error.networkResponse.data == null) {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // The body bytes are decoded with the platform default charset and wrapped only so
                // that getMessage returns them as text.
                VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                try {
                    JSONObject object = new JSONObject(errors.getMessage());
                    // optString shows "" if the error JSON has no "error" field; a body that is
                    // not JSON is only printed as a stack trace.
                    Toast.makeText(context, object.optString("error"), Toast.LENGTH_LONG).show();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();

                // Volley calls getParams when it builds the body, so these values are read then,
                // not when the request is created.
                param.put("user_id", msession.getuserid());
                param.put("site_unit_id", siteunitid);
                param.put("site_id", siteid);
                param.put("version", versionname);
                param.put("code_type", "android");
                param.put("session_key", msession.getsessionid());

                // only the parameter names are logged, the session key stays out of the log
                Log.d("params==", "" + param.keySet());
                return param;
            }
        };

        // Each attempt waits up to 50000 ms. Volley stops retrying only when retry() throws, and
        // this one always does, so the request is tried once.
        strRequest.setRetryPolicy(new RetryPolicy() {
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
        // Adding request to request queue
        if (context != null)
            MyApplication.getInstance().getRequestQueue().add(strRequest);

    }

    /**
     * Called from opencloseunit after a successful reply, with the same status string as the
     * action and the row's site_key.
     */
    private void call_Lock_API(final String strstatus, final String site_key, final String str_deviceid) {

        mBar = new ProgressDialog(context, R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();

        String baseurl;
        if (msession.getURL().contains("https")) {
            baseurl = msession.getURL() + "/easycode/";
        } else {
            baseurl = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
        }

        final String url = baseurl + "overlock.php";
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mBar.dismiss();
                        } catch (Exception e) {
                        } finally {
                            mBar = null;
                        }

                        // The reply is only parsed; a body that is not JSON is logged and the UI
                        // is left unchanged.
                        try {
                            JSONObject obj = new JSONObject(response);

                        } catch (Exception e) {
                            Log.d("call_Lock_API", "Error: " + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path dismisses and nulls the dialog the same way as the success path,
                // then shows the same toasts as opencloseunit.
                try {
                    mBar.dismiss();
                } catch (IllegalArgumentException e) {
                    Log.d("call_Lock_API", "Error: " + e.getMessage());
                } catch (Exception e) {
                    Log.d("call_Lock_API", "Error: " + e.getMessage());
                } finally {
                    mBar = null;
                }

                if (error.networkResponse == null || error.networkResponse.data == null) {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                try {
                    JSONObject object = new JSONObject(errors.getMessage());
                    Toast.makeText(context, object.optString("error"), Toast.LENGTH_LONG).show();
                } catch (JSONException e2) {
                    e2.printStackTrace();

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The three values come from this method's parameters, captured when the request
                // was built.
                Map<String, String> param = new HashMap<>();

                param.put("deviceId", str_deviceid);
                param.put("action", strstatus);
                param.put("siteKey", site_key);

                Log.d("paramslockapi==", "" + param);
                return param;
            }
        };

        // This uses the same single-attempt policy as opencloseunit, with a 50000 ms wait.
        strRequest.setRetryPolicy(new RetryPolicy() {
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
        // Adding request to request queue
        if (context != null)
            MyApplication.getInstance().getRequestQueue().add(strRequest);

    }

    // great-circle distance between two points, in kilometres
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        // Uses the spherical law of cosines on the two points.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // For identical points, the cosine sum can drift just above 1, and acos then returns NaN;
        // round later turns NaN into 0 m.
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Degrees of arc times 60 gives nautical miles, times 1.1515 gives statute miles, and the
        // next line gives kilometres; one degree comes to about 111.19 km.
        dist = dist * 60 * 1.1515;

        dist = dist * 1.609344;

        return dist;
    }

    /**
     * Rounds half up at the given number of decimal places: 0.2537 with places 2 becomes 25.37,
     * then 25, then 0.25. A negative places value throws.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Accepts anything Double.parseDouble does, including surrounding whitespace, "NaN" and
     * "Infinity"; only a NumberFormatException makes it false.
     */
    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }


    /**
     * The row's views, looked up once per inflated row.
     */
    private static class myHolder {
        TextView TVunittitle, TVunitname, TVlock, TVunlock, TValarm, TVaccessgranted, TVcustomerunitaccountsuspended, TVUnitisLocked;
        ImageView IVAlarm, IVLock;
        public LinearLayout lllock, llunlock, llalarm;


    }
}
