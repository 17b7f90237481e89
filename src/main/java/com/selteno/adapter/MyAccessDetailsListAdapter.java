package com.selteno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selteno.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 One row a site on the site detail screen: logo, name, address, open or closed today with the
 hours, the week's hours (MyAccessSeeMoreListAdapter over hoursDetails), the account notice and
 the recent gate events (RvAccessdetailsAdapter over gate_details).
 */
public class MyAccessDetailsListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<JSONObject> dataList;
    private final LayoutInflater mLayoutInflater;

    public MyAccessDetailsListAdapter(Context context, ArrayList<JSONObject> dataList) {
        this.context = context;
        this.dataList = dataList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = mLayoutInflater.inflate(R.layout.myaccess_details_listitem, parent, false);
        JSONObject obj = dataList.get(position);
        ((TextView) row.findViewById(R.id.TVsitename)).setText(obj.optString("site_name"));
        ((TextView) row.findViewById(R.id.TVsiteaddress)).setText(obj.optString("street_address"));
        ((TextView) row.findViewById(R.id.TVofficephone)).setText(obj.optString("office_phone"));
        boolean closed = obj.optString("gate_flag").equals("0") || obj.optString("gate_flag").equals("2");
        ((TextView) row.findViewById(R.id.TVsitestatus)).setText(closed ? R.string.strClosed : R.string.strOpenNow);
        ((TextView) row.findViewById(R.id.TVsitehours)).setText(obj.optString("opening") + " to " + obj.optString("closing"));
        row.findViewById(R.id.TVcustomeraccountsuspended).setVisibility(obj.optString("user_payment").equals("yes") ? View.VISIBLE : View.GONE);

        ImageView IVapplogo = (ImageView) row.findViewById(R.id.IVapplogo);
        String strLogo = obj.optString("site_logo").replaceAll(" ", "%20");
        if (!strLogo.isEmpty()) {
            Picasso.with(context).load(strLogo).error(R.mipmap.appiconnew).into(IVapplogo);
        } else {
            Picasso.with(context).load(R.mipmap.appiconnew).into(IVapplogo);
        }

        MyAccessSeeMoreListAdapter hoursAdapter = new MyAccessSeeMoreListAdapter(context, list(obj.optJSONArray("hoursDetails")));
        LinearLayout llhours = (LinearLayout) row.findViewById(R.id.llhours);
        for (int i = 0; i < hoursAdapter.getCount(); i++) {
            llhours.addView(hoursAdapter.getView(i, null, llhours));
        }

        RecyclerView rvgates = (RecyclerView) row.findViewById(R.id.rvgatedetails);
        rvgates.setLayoutManager(new LinearLayoutManager(context));
        rvgates.setAdapter(new RvAccessdetailsAdapter(list(obj.optJSONArray("gate_details")), context));
        return row;
    }

    public void updateList(ArrayList<JSONObject> templist) {
        dataList.clear();
        dataList.addAll(templist);
        notifyDataSetChanged();
    }

    private static ArrayList<JSONObject> list(JSONArray array) {
        ArrayList<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) items.add(item);
        }
        return items;
    }
}
