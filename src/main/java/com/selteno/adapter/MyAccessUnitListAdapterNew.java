/*
 * Renders each unit record, a JSONObject, as one list row showing its number, lock or unlock
 * state, alarm state and a pay button. getView picks one of three layouts from "electronic_lock"
 * and "hasLocks". Later checks can override it: "user_payment" and the distance from the device to
 * the site each force the gray locked look, and in the third layout "site_unit_payment" and
 * "hasOverlocks" change what shows. Row views are reused through a holder kept in the view tag, so
 * every bind must reset each visibility it relies on. The distance helpers return kilometres,
 * which getView turns into metres.
 */
package com.selteno.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selteno.R;
import com.selteno.fragment.bottomnavigation.Bottommainactivity;
import com.selteno.gps.GPSTracker;
import com.selteno.utils.AppSession;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyAccessUnitListAdapterNew extends BaseAdapter {
    /**
     * The adapter keeps the caller's list reference rather than a copy, so updateList refills the
     * caller's list in place.
     */
    public ArrayList<JSONObject> dataList;
    private Context context;
    private RecyclerView mRecycleView;
    /**
     * Loaded once in the constructor and shared by every row, so binding a row never reads font
     * assets.
     */
    private Typeface tfmedium, tfregular, tfblack, tfbold, tflight;
    private AppSession msession;
    /**
     * Record of the row most recently bound or paid for; getView and the pay click both overwrite
     * it, so it only means something right after one of them sets it.
     */
    private JSONObject object;
    /**
     * Refreshed on every bind; if the lookup fails it keeps its previous value, which starts
     * empty.
     */
    private String versionname = "";

    /**
     * Typefaces are read from the app's assets here, so each font file named below must exist in
     * assets before the adapter is built.
     */
    MyAccessUnitListAdapterNew(Context context, ArrayList<JSONObject> dataList) {
        this.context = context;
        this.dataList = dataList;
        tfmedium = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
        tfblack = Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf");
        tfregular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        tfbold = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
        tflight = Typeface.createFromAsset(context.getAssets(), "Lato-Light.ttf");

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the record; code that needs the JSONObject reads dataList
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds row `position` by resetting shared views, choosing one of three layouts, then applying
     * the payment and distance overrides in that order. Because later steps overwrite earlier
     * ones, moving a block changes which state wins.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        myHolder holder = null;
        // Views are looked up and styled only when a fresh row is inflated; a recycled row brings
        // its holder back from the tag, so findViewById runs once per row view.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                row = inflater.inflate(R.layout.myaccess_listitemunits_new, null);
            }
            holder = new myHolder();
            holder.TVunittitle = (TextView) row.findViewById(R.id.TVunittitle);
            holder.TVunitname = (TextView) row.findViewById(R.id.TVunitname);
            holder.TVlock = (TextView) row.findViewById(R.id.TVlock);
            holder.TVunloack = (TextView) row.findViewById(R.id.TVunloack);
            holder.TValarm = (TextView) row.findViewById(R.id.TValarm);
            holder.TVUnitisLocked = (TextView) row.findViewById(R.id.TVUnitisLocked);
            holder.TVpay = (TextView) row.findViewById(R.id.TVpay);
            holder.TVaccessgranted = (TextView) row.findViewById(R.id.TVaccessgranted);
            holder.TVnomobilecontrolled = (TextView) row.findViewById(R.id.TVnomobilecontrolled);
            holder.TVcustomerunitaccountsuspended = (TextView) row.findViewById(R.id.TVcustomerunitaccountsuspended);

            holder.TVrecentactivity = (TextView) row.findViewById(R.id.TVrecentactivity);
            holder.TVseemore = (TextView) row.findViewById(R.id.TVseemore);

            holder.lllock = (LinearLayout) row.findViewById(R.id.lllock);
            holder.llpay = (LinearLayout) row.findViewById(R.id.llpay);
            holder.llunlock = (LinearLayout) row.findViewById(R.id.llunlock);
            holder.llalarm = (LinearLayout) row.findViewById(R.id.llalarm);

            holder.rlrecent = (RelativeLayout) row.findViewById(R.id.rlrecent);
            holder.rlviewpager = (RelativeLayout) row.findViewById(R.id.rlviewpager);
            holder.IVLock = (ImageView) row.findViewById(R.id.IVLock);
            holder.IVAlarm = (ImageView) row.findViewById(R.id.IVAlarm);

            // The horizontal list gets an empty adapter, and every bind hides it further down.
            mRecycleView = row.findViewById(R.id.recycleView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            mRecycleView.setLayoutManager(linearLayoutManager);
            mRecycleView.setHasFixedSize(true);
            RvUnitActivityAdapter rvUnitActivityAdapter = new RvUnitActivityAdapter(new ArrayList<JSONObject>(), context);
            mRecycleView.setAdapter(rvUnitActivityAdapter);

            holder.TVunittitle.setTypeface(tfmedium);
            holder.TVaccessgranted.setTypeface(tfmedium);
            holder.TVunitname.setTypeface(tfmedium);
            holder.TVlock.setTypeface(tfbold);
            holder.TVunloack.setTypeface(tfregular);
            holder.TVpay.setTypeface(tfmedium);
            holder.TVnomobilecontrolled.setTypeface(tfregular);
            holder.TVseemore.setTypeface(tfbold);
            holder.TVrecentactivity.setTypeface(tflight);
            row.setTag(holder);
        } else {
            // A recycled row still shows the previous record's visibilities and images, which is
            // why each branch below sets them again.
            holder = (myHolder) convertView.getTag();
        }

        msession = AppSession.getInstance(context);

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Looked up on every bind, not once per adapter.
            versionname = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Fields missing from the record read as empty strings through optString, so every
        // "equals" test below is false for them.
        object = dataList.get(position);

        holder.TVunitname.setText(object.optString("unit_number"));
        String elock = object.optString("electronic_lock");
        String sitepayment = object.optString("site_unit_payment");
        String alarmActive = object.optString("alarmActive");
        String alarmTrig = object.optString("alarm_trig");
        // Hidden before branching because a recycled row may still show it from another unit; only
        // the two override blocks show it again.
        holder.TVUnitisLocked.setVisibility(View.GONE);
        // The comparisons are case-sensitive: "No" selects the no-mobile-control layout, then
        // "hasLocks" equal to "yes" selects the lock layout, and anything else falls to the last
        // branch.
        if (elock.equals("No")) {
            holder.lllock.setVisibility(View.GONE);
            holder.llunlock.setVisibility(View.GONE);
            holder.TVaccessgranted.setVisibility(View.GONE);
            holder.llalarm.setVisibility(View.GONE);
            holder.TVnomobilecontrolled.setVisibility(View.VISIBLE);

            // The alarm row can reappear here even though it was just hidden, but only when the
            // alarm is active; "alarm_trig" then picks the on or off icon and text.
            if (alarmActive.equals("yes")) {
                holder.llalarm.setVisibility(View.VISIBLE);
                if (alarmTrig.equals("yes")) {
                    holder.IVAlarm.setImageResource(R.mipmap.alarmicon);
                    holder.TValarm.setText(R.string.Alarm_On);

                } else {
                    holder.IVAlarm.setImageResource(R.mipmap.alarmiconoff);
                    holder.TValarm.setText(R.string.Alarm_Off);
                }
            }

            holder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
            holder.lllock.setClickable(false);
            holder.llunlock.setClickable(false);
            // A "yes" here wins over the alarm state above: the row is forced to the gray locked
            // icon, with the "unit is locked" text shown and access hidden.
            if (object.optString("user_payment").equals("yes")) {
                holder.llalarm.setVisibility(View.GONE);
                holder.lllock.setVisibility(View.VISIBLE);
                holder.llunlock.setVisibility(View.GONE);
                holder.IVLock.setImageResource(R.mipmap.graylockedicon);
                holder.TVUnitisLocked.setVisibility(View.VISIBLE);
                holder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
                holder.TVaccessgranted.setVisibility(View.GONE);
            }
            // Only latitude is checked for presence. An absent or non-numeric latitude or
            // longitude reads as NaN, so the distance rounds to 0 and the row is not locked.
            if (object.has("latitude")) {
                GPSTracker gps = new GPSTracker(context);
                Double siteLat, siteLon, myLat, myLon;
                siteLat = object.optDouble("latitude");
                siteLon = object.optDouble("longitude");
                myLat = gps.getLatitude();
                myLon = gps.getLongitude();
                // Kilometres rounded to two decimals, then scaled to metres, so the result moves
                // in 10 m steps. Example: 0.4967 km rounds to 0.50 and gives 500; with
                // "meters_distance" of "750", 500 > 750 is false and the row is left as set above.
                int dis_pos = (int) (round(distance(siteLat, siteLon, myLat, myLon), 2) * 1000);
                int sitedist;
                try {
                    // The value is parsed as a double and truncated, so "750.9" gives 750. A
                    // missing key reads as "", parsing fails, and the limit falls back to 1000 m.
                    sitedist = (int) Double.parseDouble(object.optString("meters_distance"));
                    Log.d("sitedis====", "" + sitedist);
                    Log.d("mydist====", "" + dis_pos);
                } catch (Exception e) {
                    sitedist = 1000;
                    Log.d("Default sitedis====", "" + sitedist);
                    Log.d("mydist====", "" + dis_pos);

                }
                // Beyond the site's radius the row takes the same gray locked look as the payment
                // override, whatever lock state the record reports.
                if (dis_pos > sitedist) {
                    holder.llalarm.setVisibility(View.GONE);
                    holder.lllock.setVisibility(View.VISIBLE);
                    holder.llunlock.setVisibility(View.GONE);
                    holder.IVLock.setImageResource(R.mipmap.graylockedicon);
                    holder.TVUnitisLocked.setVisibility(View.VISIBLE);
                    holder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
                    holder.TVaccessgranted.setVisibility(View.GONE);
                }
            }
        } else if (object.optString("hasLocks").equals("yes")) {
            // In this layout the lock or unlock group shows the unit's "isLocked" state, and the
            // access text shows only when the unit is unlocked.
            holder.TVnomobilecontrolled.setVisibility(View.GONE);
            if (object.optString("isLocked").equals("yes")) {
                holder.lllock.setVisibility(View.VISIBLE);
                holder.llunlock.setVisibility(View.GONE);
                holder.TVlock.setText(R.string.str_Locked);
                holder.TVaccessgranted.setVisibility(View.INVISIBLE);
            } else {
                holder.lllock.setVisibility(View.GONE);
                holder.llunlock.setVisibility(View.VISIBLE);
                holder.TVunloack.setText(R.string.str_Unlocked);
                holder.TVaccessgranted.setVisibility(View.VISIBLE);
            }

            // Hidden first so a recycled row does not keep another unit's alarm; it is shown again
            // only for "alarmActive" equal to "yes".
            holder.llalarm.setVisibility(View.GONE);
            if (alarmActive.equals("yes")) {
                holder.llalarm.setVisibility(View.VISIBLE);
                if (alarmTrig.equals("yes")) {
                    holder.IVAlarm.setImageResource(R.mipmap.alarmicon);
                    holder.TValarm.setText(R.string.Alarm_On);

                } else {
                    holder.IVAlarm.setImageResource(R.mipmap.alarmiconoff);
                    holder.TValarm.setText(R.string.Alarm_Off);
                }
            }
            holder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
            holder.lllock.setClickable(false);
            holder.llunlock.setClickable(false);

            if (object.optString("user_payment").equals("yes")) {
                holder.llalarm.setVisibility(View.GONE);
                holder.lllock.setVisibility(View.VISIBLE);
                holder.llunlock.setVisibility(View.GONE);
                holder.IVLock.setImageResource(R.mipmap.graylockedicon);
                holder.TVUnitisLocked.setVisibility(View.VISIBLE);
                holder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
                holder.TVaccessgranted.setVisibility(View.GONE);
            }
            // The same distance rule as in the first branch, applied after the payment override,
            // so either one can leave the row locked.
            if (object.has("latitude")) {
                GPSTracker gps = new GPSTracker(context);
                Double siteLat, siteLon, myLat, myLon;
                siteLat = object.optDouble("latitude");
                siteLon = object.optDouble("longitude");
                myLat = gps.getLatitude();
                myLon = gps.getLongitude();
                int dis_pos = (int) (round(distance(siteLat, siteLon, myLat, myLon), 2) * 1000);
                int sitedist;
                try {
                    sitedist = (int) Double.parseDouble(object.optString("meters_distance"));
                    Log.d("sitedis====", "" + sitedist);
                    Log.d("mydist====", "" + dis_pos);
                } catch (Exception e) {
                    sitedist = 1000;
                    Log.d("Default sitedis====", "" + sitedist);
                    Log.d("mydist====", "" + dis_pos);

                }
                if (dis_pos > sitedist) {
                    holder.llalarm.setVisibility(View.GONE);
                    holder.lllock.setVisibility(View.VISIBLE);
                    holder.llunlock.setVisibility(View.GONE);
                    holder.IVLock.setImageResource(R.mipmap.graylockedicon);
                    holder.TVUnitisLocked.setVisibility(View.VISIBLE);
                    holder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
                    holder.TVaccessgranted.setVisibility(View.GONE);
                }
            }
        } else {
            // Neither mobile-controlled layout applies: lock, unlock and access views are all
            // hidden, and only the alarm row and the suspension notice can show.
            holder.lllock.setVisibility(View.GONE);
            holder.llunlock.setVisibility(View.GONE);
            holder.TVaccessgranted.setVisibility(View.GONE);
            holder.llalarm.setVisibility(View.GONE);
            if (alarmActive.equals("yes")) {
                holder.llalarm.setVisibility(View.VISIBLE);
                try {
                    if (alarmTrig.equals("yes")) {
                        holder.IVAlarm.setImageResource(R.mipmap.alarmicon);
                        holder.TValarm.setText(R.string.Alarm_On);
                    } else {
                        holder.IVAlarm.setImageResource(R.mipmap.alarmiconoff);
                        holder.TValarm.setText(R.string.Alarm_Off);
                    }
                } catch (Exception e) {

                }
            }
            holder.TVcustomerunitaccountsuspended.setVisibility(View.INVISIBLE);
            holder.lllock.setClickable(false);
            holder.llunlock.setClickable(false);
            // When the site payment reads "no", the suspension notice replaces the
            // no-mobile-control text.
            if (sitepayment.equals("no")) {
                holder.TVcustomerunitaccountsuspended.setVisibility(View.VISIBLE);
                holder.TVnomobilecontrolled.setVisibility(View.GONE);
                holder.lllock.setClickable(false);
                holder.llunlock.setClickable(false);
            }
            // The alarm row is hidden when the user payment flag is "yes", or otherwise when the
            // unit has overlocks.
            if (object.optString("user_payment").equals("yes")) {
                holder.llalarm.setVisibility(View.GONE);
            } else {
                if (object.optString("hasOverlocks").equals("yes")) {
                    holder.llalarm.setVisibility(View.GONE);
                }
            }
        }

        holder.lllock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.llunlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The record is read from dataList when the click happens, using the captured position, so
        // the link comes from the list's current contents at that index. Screen 9 of the hosting
        // activity receives it in a bundle, and the cast assumes the adapter's context is that
        // activity.
        holder.llpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                object = dataList.get(position);
                String payment_link = object.optString("payment_link");
                Bundle bundle = new Bundle();

                bundle.putString("payment_link", payment_link);

                ((Bottommainactivity) context).displayScreen(9, bundle);

            }
        });

        // The pay button shows only when the record has a non-empty "payment_link"; a missing key
        // reads as "" and hides it.
        if (object.optString("payment_link").equals("")) {
            holder.llpay.setVisibility(View.GONE);
        } else {
            holder.llpay.setVisibility(View.VISIBLE);
        }
        // The recent-activity list and its containers are hidden for every row, whatever the
        // record holds.
        mRecycleView.setVisibility(View.GONE);
        holder.rlrecent.setVisibility(View.GONE);
        holder.rlviewpager.setVisibility(View.GONE);

        // Opens screen 7 of the hosting activity with no arguments.
        holder.TVseemore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Bottommainactivity) context).displayScreen(7, null);
            }
        });

        return row;

    }

    /**
     * Empties dataList and then copies arrylst into it, so passing the adapter's own list would
     * leave it empty.
     */
    public void updateList(ArrayList<JSONObject> arrylst) {
        dataList.clear();
        dataList.addAll(arrylst);
        notifyDataSetChanged();
    }

    /**
     * Great-circle distance by the spherical law of cosines, returned in kilometres; the inputs
     * are degrees.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double deg_theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(deg_theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Each degree of arc becomes 60 nautical miles times 1.1515, about 69.09 statute miles.
        // The next line turns that into about 111.19 km per degree.
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;
        return (dist);
    }

    /**
     * Rounds half up to `places` decimals through a scaled long; for example, 0.4967 with 2 places
     * gives 49.67, then 50, then 0.5. A negative `places` throws.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    //===================================ViewHolder Class====================================================
    private static class myHolder {
        /**
         * Views of one row, cached so a recycled row skips the lookups.
         */
        TextView TVunittitle, TVunitname, TVlock, TVunloack, TVpay, TVaccessgranted, TVrecentactivity, TVseemore,
                TVnomobilecontrolled, TVcustomerunitaccountsuspended, TValarm, TVUnitisLocked;
        LinearLayout lllock, llunlock, llpay, llalarm;
        RelativeLayout rlrecent, rlviewpager;
        ImageView IVLock, IVAlarm;

    }

}
