/*
 * Feeds a ViewPager with one page per door record, each showing the door's name, an action text
 * and an open or closed image chosen by the record's access flag. instantiateItem inflates and
 * styles the page and attaches a click listener. A tap on a door the user may use calls opendoor,
 * which posts a request to a URL built from the session and shows a blocking spinner until a reply
 * or error arrives. A one-second flag shared by all pages drops repeated taps. updateView replaces
 * the records in place, and getItemPosition returning POSITION_NONE makes the pager rebuild every
 * page afterwards.
 */
package com.selteno.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.utils.AppSession;
import com.selteno.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewpagerAccessAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> storageacccesslist;
    /**
     * This is the spinner shown during opendoor. Every listener path dismisses it and sets the
     * field back to null.
     */
    private ProgressDialog mBar;
    /**
     * Filled from the package info each time a page is created and sent as the version parameter.
     * It stays empty if that lookup fails before any success.
     */
    private String versionname="";
    /**
     * Stays true for one second after a tap. It is a single field for the whole adapter, so a tap
     * on any page blocks taps on all pages.
     */
    private boolean boolButton;
    /**
     * Assigned in instantiateItem, so opendoor relies on a page having been created first; a click
     * can only come from such a page.
     */
    private AppSession msession;
    /**
     * Stores the caller's list by reference, so updateView's clear and addAll modify that same
     * list.
     */
    ViewpagerAccessAdapter(Context context, ArrayList<JSONObject> arrrealtimeusers) {
        this.context = context;
        storageacccesslist=arrrealtimeusers;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the page view itself, because instantiateItem returns the inflated
        // view as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return storageacccesslist.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place. After
        // notifyDataSetChanged, the pager destroys and re-creates every page instead of keeping
        // views built from old records.
        return POSITION_NONE;
    }

    // Picasso refuses an empty path, so a door without an image shows the app icon.
    private void loadDoorImage(String url, ImageView into) {
        // The placeholder and the error image are the same icon, so a slow or broken URL looks the
        // same as a door with no image.
        if (!url.isEmpty()) {
            Picasso.with(context).load(url).
                    placeholder(R.mipmap.appiconnew).
                    error(R.mipmap.appiconnew)
                    .into(into);
        } else {
            Picasso.with(context).load(R.mipmap.appiconnew).into(into);
        }
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // This is an identity match because instantiateItem uses the page view as its own key.
        return v.equals( obj );
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.viewpager_doorsliding, container, false);
        msession=AppSession.getInstance(context);
        try {
            // Reads the app's own version name. On NameNotFoundException, versionname keeps its
            // earlier value.
            final PackageInfo pinfo =context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionname = pinfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ImageView IVgateimage = (ImageView) view.findViewById(R.id.IVgateimage);
        TextView TVgatename=(TextView) view.findViewById(R.id.TVgatename);
        TextView TVgatestatus=(TextView) view.findViewById(R.id.TVgatestatus);
        LinearLayout lldoorbackground=(LinearLayout) view.findViewById(R.id.lldoorbackground);

        Typeface tfbold= Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
        Typeface tfregular= Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        TVgatestatus.setTypeface(tfbold);
        TVgatename.setTypeface(tfregular);

        JSONObject object = storageacccesslist.get(position);
        TVgatename.setText(object.optString("name"));
        TVgatestatus.setText(object.optString("action"));

        // The view is inserted at index 0 of the container. The pager finds it again through
        // isViewFromObject, not by its index.
        container.addView(view, 0);
        view.setTag(position);


        // This is about showing the proper status of the door, and setting up the proper image
        if (object.optString("rowaccess_access").equals("no")) {    //Show the closed image and greyish out everything
            TVgatename.setTextColor(Color.parseColor("#E7E7E7"));
            TVgatestatus.setTextColor(Color.parseColor("#E7E7E7"));
            // Spaces in the image path become %20 before loading; for example "door a.png" becomes
            // "door%20a.png".
            String url = object.optString("door_close_image").replaceAll(" ", "%20");
            loadDoorImage(url, IVgateimage);
            lldoorbackground.setBackgroundResource(R.drawable.imagebacgroundlightgray);
        } else {                              //They have access, show the open image and make things read regular
            TVgatestatus.setTextColor(Color.parseColor("#000000"));
            TVgatename.setTextColor(Color.parseColor("#000000"));
            String url = object.optString("door_open_image").replaceAll(" ", "%20");
            loadDoorImage(url, IVgateimage);
            lldoorbackground.setBackgroundResource(R.drawable.imagebacground);
        }
        view.setOnClickListener(new View.
                OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops this tap while the one-second window from an earlier tap on any page is
                // still running.
                if(boolButton) {
                    return;
                }
                boolButton = true;
                // Ignore further taps for one second
                new CountDownTimer(1000,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        boolButton = false;
                    }

                }.start();

                // Reads the record again at tap time, using the position captured when this page
                // was built.
                JSONObject object = storageacccesslist.get(position);
                Log.d("objectnew",""+object);
                String door_id = object.optString("id");
                String site_id = object.optString("siteid");
                String status=object.optString("rowaccess_access");
                String createby=object.optString("user_payment");
                // The request is sent only when access is not "no" and user_payment is not "yes".
                // Otherwise the tap only starts the debounce window.
                if(!status.equals("no") && !createby.equals("yes")){
                    opendoor(door_id,site_id);
                }

            }
        });

        return view;
    }



    /**
     * No state is saved, so after the pager is recreated it restores nothing and rebuilds its
     * pages from the current list.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
    /**
     * Clears and refills the same list, then notifies the pager. Because of POSITION_NONE, every
     * page is rebuilt from the new records.
     */
    void updateView(List<JSONObject> results) {

        storageacccesslist.clear();
        storageacccesslist.addAll(results);
        notifyDataSetChanged();

    }

    private void opendoor(final String door_id, final String site_id){
        // The spinner cannot be cancelled, so it blocks the screen until one of the listeners
        // below dismisses it.
        mBar = new ProgressDialog(context,R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();
        String url="";
        if(msession.getURL().contains("https")) {
            url=msession.getURL()+"/easycode/";
        }else{
            url="https://"+msession.getURL().replaceFirst("^http://", "")+"/easycode/";
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url+"opening_time.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server signals an expired login as plain text. This is checked
                        // case-insensitively before any JSON parsing.
                        if(response.toLowerCase().contains("please first logged")){
                            // The dismiss call is wrapped so that a dialog whose window is already
                            // gone does not crash. The field is cleared either way.
                            try { mBar.dismiss(); } catch (Exception e) { } finally { mBar=null; }
                            try {
                                Log.d("accessico", "Telling user to log out and back in again");
                                Toast.makeText(context, "Failed to activate device.  Please try logging out and back in again.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {

                            }
                        }else{
                            try {mBar.dismiss();}catch (Exception e){}finally {mBar=null;}
                            try{
                                // Only a flag equal to 1 shows a confirmation. Any other flag
                                // shows nothing, and a body that is not JSON lands in the catch
                                // and is only logged.
                                JSONObject obj=new JSONObject(response);
                                Log.d("objects",""+obj);
                                if(obj.has("flag") && (obj.getInt("flag")==1)){
                                    Toast.makeText(context, "Device Activated",Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                if(e.getMessage()!=null){
                                    Log.d("Error: ",e.getMessage());
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {mBar.dismiss();}catch (Exception e){}finally {mBar=null;}
                // If the error carries a response body, the body is read as JSON and its error
                // field is shown; a body that is not JSON is only printed. Without a body, only a
                // NoConnectionError gets a message, and other failures close the spinner silently.
                if (error.networkResponse != null && error.networkResponse.data != null) {

                    try {
                        VolleyError er = new VolleyError(new String(error.networkResponse.data));
                        JSONObject obj=new JSONObject(er.getMessage());
                        Toast.makeText(context,obj.optString("error"),Toast.LENGTH_LONG).show();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",msession.getuserid());
                params.put("door_id",door_id);
                params.put("site_id",site_id);
                params.put("version", versionname);
                params.put("code_type", "android");
                params.put("activation_type", "Button");
                params.put("session_key", msession.getsessionid());
                return params;
            }
        };
        // Each attempt may wait 50 seconds, and retry rethrows the error. Volley therefore gives
        // up on the first failure instead of sending the request again.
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
        // Adding the request to the queue
        if (context != null) {
            // Queues the request on the application-wide Volley queue. The listeners above run
            // when it completes.
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        }
    }
}
