/*
 * Shows one opening-hours row per JSON record: the day name in capitals and the "open to close"
 * times, or CLOSED when the record's per-day flag is "N". updateList swaps in new records and
 * redraws the list.
 */
package com.selteno.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selteno.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyAccessSeeMoreListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context context;
    public ArrayList<JSONObject> dataList;

    MyAccessSeeMoreListAdapter(Context context, ArrayList<JSONObject> data) {
        this.context = context;
        this.dataList = data;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call, so each row is filled from scratch.
        View listitem = mLayoutInflater.inflate(R.layout.myaccess_listitemseemore, null);
        myHolder holder = new myHolder();
        holder.TVweekname = (TextView) listitem.findViewById(R.id.TVweekname);
        holder.TVweektime = (TextView) listitem.findViewById(R.id.TVweektime);
        Typeface plainRegular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        holder.TVweekname.setTypeface(plainRegular);
        holder.TVweektime.setTypeface(plainRegular);

        JSONObject jsonObject = this.dataList.get(position);
        holder.TVweekname.setText(jsonObject.optString("day").toUpperCase());
        // For example, open "09:00" and close "17:00" give "09:00 to 17:00"; missing keys give "
        // to ".
        String weekdaytime = jsonObject.optString("open") + " to " + jsonObject.optString("close");
        // Only the first *_open key found, checked Monday to Sunday, decides: a record with
        // tue_open "N" and no mon_open shows CLOSED, and any value other than "N" keeps the times.
        if (jsonObject.has("mon_open")) {
            if (jsonObject.optString("mon_open").equals("N")) {
                weekdaytime = "CLOSED";
            }
        } else if (jsonObject.has("tue_open")) {
            if (jsonObject.optString("tue_open").equals("N")) {
                weekdaytime = "CLOSED";
            }
        } else if (jsonObject.has("wed_open")) {
            if (jsonObject.optString("wed_open").equals("N")) {
                weekdaytime = "CLOSED";
            }
        } else if (jsonObject.has("thu_open")) {
            if (jsonObject.optString("thu_open").equals("N")) {
                weekdaytime = "CLOSED";
            }
        } else if (jsonObject.has("fri_open")) {
            if (jsonObject.optString("fri_open").equals("N")) {
                weekdaytime = "CLOSED";
            }
        } else if (jsonObject.has("sat_open")) {
            if (jsonObject.optString("sat_open").equals("N")) {
                weekdaytime = "CLOSED";
            }
        } else if (jsonObject.has("sun_open")) {
            if (jsonObject.optString("sun_open").equals("N")) {
                weekdaytime = "CLOSED";
            }
        }
        holder.TVweektime.setText(weekdaytime);
        listitem.setTag(holder);
        return listitem;
    }
    
    /**
     * Clears and refills the list passed to the constructor in place, then asks the list view to
     * redraw.
     */
    public void updateList(ArrayList<JSONObject> previousArrayList) {
        this.dataList.clear();
        this.dataList.addAll(previousArrayList);
        notifyDataSetChanged();
    }

    private static class myHolder {
        TextView TVweekname;
        TextView TVweektime;
    }
}
