/*
 * Lists site names from JSON objects in the listitem_location row layout, with the address line
 * built but hidden. The two fonts are loaded once in the constructor and reused for every row.
 * updateList swaps the contents of the caller's own list before asking the view to redraw.
 */
package com.selteno.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selteno.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyALLSitesAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<JSONObject> dataList;
    private Typeface tfheavy,tfregular;

    public MyALLSitesAdapter(Context context, ArrayList<JSONObject> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;
        tfheavy = Typeface.createFromAsset(context.getAssets(), "Lato-Heavy.ttf");
        tfregular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
    }

    @Override
    public int getCount() {

        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the JSON object.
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
        TextView tvName = (TextView) view.findViewById(R.id.TVlocationname);
        TextView tvAddress = (TextView) view.findViewById(R.id.TVaddress);
        tvName.setTypeface(tfheavy);
        tvAddress.setTypeface(tfregular);
        // The address is still built and set below while it is GONE, so showing it needs only this
        // visibility changed.
        tvAddress.setVisibility(View.GONE);

        JSONObject f = dataList.get(position);
        // Missing keys become "", so an object with only site_name yields ",,,".
        final String locationAddress = f.optString("street_address") + "," + f.optString("city") + "," + f.optString("state") + "," + f.optString("zip");
        final String  locationName = f.optString("site_name");

        tvName.setText(locationName);
        tvAddress.setText(locationAddress);



        return view;
    }

    // Replace all elements of the list
    public void updateList(ArrayList<JSONObject> dataList22) {
        // Clearing first empties everything if the adapter's own list is passed in, and the
        // caller's list changes as well.
        dataList.clear();
        dataList.addAll(dataList22);
        notifyDataSetChanged();

    }
}
