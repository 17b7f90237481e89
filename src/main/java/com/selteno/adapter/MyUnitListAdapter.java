/*
 * Shows one card per site record with the site's logo, name, street address and billing amount,
 * plus an optional pay button and a nested list of the record's user_units. Each getView inflates
 * a fresh row and gives the user_units entries to a new MyAccessUnitListAdapterNew. It then fixes
 * the nested ListView's height to the sum of its rows, so those rows are laid out at full height
 * inside the outer row. Tapping pay sends the record's payment_link in a Bundle to the hosting
 * Bottommainactivity.
 */
package com.selteno.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selteno.R;
import com.selteno.fragment.bottomnavigation.Bottommainactivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyUnitListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so updateList changes the caller's list too.
     */
    public ArrayList<JSONObject> dataList;
    Typeface tfregular;
    Typeface tfblack;
    private Typeface tflight;
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Holds the record most recently bound by getView and is overwritten on every bind, so code
     * that runs later must reload the record for its own position.
     */
    private JSONObject object;

    public MyUnitListAdapter(Context contextObj, ArrayList<JSONObject> arraylistObj) {

        context = contextObj;
        dataList = arraylistObj;
        mLayoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tflight = Typeface.createFromAsset(context.getAssets(), "Lato-Light.ttf");
        tfregular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        tfblack = Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf");
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // Each call inflates a new row and ignores convertView, so nothing carries over from an
        // earlier row; that is why the pay icon only ever needs hiding, never showing again.
        View v=mLayoutInflater.inflate(R.layout.units_listitem_new,null);

        ArrayList<JSONObject> arraylist = new ArrayList<>();

        final ListView rvUnit=(ListView)v.findViewById(R.id.lvunits);

        MyAccessUnitListAdapterNew maulan =new MyAccessUnitListAdapterNew(context,new ArrayList<JSONObject>());

            rvUnit.setAdapter(maulan);

        TextView unit =(TextView)v.findViewById(R.id.TVbilling);
        TextView TVunitname =(TextView)v.findViewById(R.id.TVbillingprice);
        TextView address =(TextView)v.findViewById(R.id.TVunitsnametitle);
        TextView stimes =(TextView)v.findViewById(R.id.TVunitsaddress);

        ImageView IVapplogo =(ImageView)v.findViewById(R.id.IVapplogo);
        ImageView IVpay =(ImageView)v.findViewById(R.id.IVpay);

        unit.setTypeface(tflight);

        stimes.setTypeface(tfregular);
        address.setTypeface(tfblack);
          TVunitname.setTypeface(tfblack);

        object = dataList.get(position);


        TVunitname.setText("$ "+object.optString("billing_amount"));

        stimes.setText(object.optString("street_address")+"...");

        address.setText(object.optString("site_name"));
        // Spaces in the logo path are percent-encoded before loading, and the app icon shows if
        // the load fails.
        String url = object.optString("site_logo").replaceAll(" ","%20");
        Picasso.with(context).load(url).error(R.mipmap.appiconnew).into(IVapplogo);

        if(object.optString("payment_link").equals("")){
            IVpay.setVisibility(View.GONE);
        }

        IVpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-reads the record by the captured position because the object field may by now
                // hold a row bound later.
                object = dataList.get(position);

                String link = object.optString("payment_link");
                Log.d("payment_link",""+link);

                // The context must be a Bottommainactivity, or the cast on the next call throws
                // ClassCastException.
                Bundle b = new Bundle();
                b.putString("payment_link",link);
                ((Bottommainactivity)context).displayScreen(9,b);
            }
        });

        // If user_units is missing or not an array, getJSONArray throws and the error is logged.
        // The nested list then gets whatever was collected before the failure, possibly nothing.
        try {
            JSONArray jsonarray = object.getJSONArray("user_units");

            for (int j = 0; j < jsonarray.length(); j++) {

                JSONObject jsonobject = jsonarray.getJSONObject(j);
                JSONObject jo = jsonobject;

                arraylist.add(jo);

            }

        }  catch (Exception e) {
            Log.d("getView", "Error: "+e.getMessage());
        }

        maulan.updateList(arraylist);

        // Must run after the nested adapter has its data, since it measures that adapter's rows.
        setListViewHeightBasedOnChildren(rvUnit);


        return v;

    }

    public void updateList(ArrayList<JSONObject> filteredModelList) {
        dataList.clear();
        dataList.addAll((ArrayList<JSONObject>) filteredModelList); // copy list
        notifyDataSetChanged();
    }

    /**
     * Measures each row with an unspecified height, sums the heights, adds one divider per row and
     * fixes the list's height to that total. With three rows of 100 px and 2 px dividers, the
     * height becomes 306 px. It returns without change when no adapter is set, and it passes the
     * same View back as convertView each time so the adapter can reuse it.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0){
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
            }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


}
