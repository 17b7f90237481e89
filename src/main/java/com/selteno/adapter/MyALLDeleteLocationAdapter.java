/*
 * Shows site JSON objects as rows with the site name and a space-joined street address, city and
 * zip. It reads and changes the caller's own list, so updateList alters both.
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

public class MyALLDeleteLocationAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<JSONObject> dataList;

    public MyALLDeleteLocationAdapter(Context context, ArrayList<JSONObject> dataList) {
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
            view =  View.inflate(context,R.layout.listitem_delete_location,null);
        }
        TextView tvName = (TextView) view.findViewById(R.id.TVsitename);
        TextView tvAddress = (TextView) view.findViewById(R.id.TVaddress);
        // The font is loaded from assets again on every bind.
        Typeface tfMontserratRegular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        tvName.setTypeface(tfMontserratRegular);
        tvAddress.setTypeface(tfMontserratRegular);



        JSONObject f = dataList.get(position);
        // Missing keys become "", so an object with only zip "12345" shows "  12345".
        String strAddress = f.optString("street_address") + " " + f.optString("city") + " " + f.optString("zip");
        tvAddress.setText(strAddress);
        String strCity = f.optString("site_name");
        tvName.setText(strCity);



        return view;
    }

    // Replace all elements of the list
    public void updateList(ArrayList<JSONObject> dataList22) {
        // Clearing first empties everything if the adapter's own list is passed in.
        dataList.clear();
        dataList.addAll(dataList22);
        notifyDataSetChanged();

    }
}
