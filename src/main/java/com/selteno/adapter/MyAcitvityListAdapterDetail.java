/*
 * Renders a timeline of activity records, each a JSONObject holding a date, creation time, action,
 * type, gate, user name and logo address. A row shows a month-and-year header only when its month
 * name differs from the previous row's. Its top and bottom connector lines depend on whether its
 * neighbours share that month. Dates arrive as "yyyy-MM-dd" and are reformatted with
 * SimpleDateFormat under the default locale; text that does not parse becomes an empty string.
 */
package com.selteno.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selteno.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MyAcitvityListAdapterDetail extends BaseAdapter {
    /**
     * Kept by reference, so updateList changes the caller's list too.
     */
    public ArrayList<JSONObject> dataList;
    /**
     * All seven are loaded in the constructor; binding uses only the heavy, black and regular
     * faces.
     */
    Typeface tfregular, tfblack, tfheavy, tfbold, tflight, tfsemibold, tfmedium;
    private Context context;

    public MyAcitvityListAdapterDetail(Context context, ArrayList<JSONObject> dataList) {
        this.context = context;
        this.dataList = dataList;
        tfregular = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        tfblack = Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf");
        tfheavy = Typeface.createFromAsset(context.getAssets(), "Lato-Heavy.ttf");
        tfbold = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
        tflight = Typeface.createFromAsset(context.getAssets(), "Lato-Light.ttf");
        tfmedium = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
        tfsemibold = Typeface.createFromAsset(context.getAssets(), "Lato-Semibold.ttf");
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Only inflation is skipped for a recycled row; every view is looked up again on each
        // bind.
        if (convertView == null) {
            row = View.inflate(context, R.layout.activitydetail_listitem, null);
        }

        TextView tvMonth = (TextView) row.findViewById(R.id.tvMonth);
        TextView tvTime = (TextView) row.findViewById(R.id.tvTime);
        TextView tvGateName = (TextView) row.findViewById(R.id.tvGateName);
        TextView tvGateDetails = (TextView) row.findViewById(R.id.tvGateDetails);
        ImageView ivRight = (ImageView) row.findViewById(R.id.ivRight);
        View viewLineTop = (View) row.findViewById(R.id.viewLineTop);
        View viewLineButtom = (View) row.findViewById(R.id.viewLineButtom);
        View viewLine = (View) row.findViewById(R.id.viewLine);
        RelativeLayout relParent = (RelativeLayout) row.findViewById(R.id.relParent);
        TextView tvDate = (TextView) row.findViewById(R.id.tvDate);

        tvDate.setTypeface(tfheavy);
        tvMonth.setTypeface(tfblack);
        tvTime.setTypeface(tfregular);
        tvGateName.setTypeface(tfheavy);
        tvGateDetails.setTypeface(tfregular);

        JSONObject jobj = dataList.get(position);

        // The first row always shows its header and has no line above it.
        if (position == 0) {
            String dateToShow = dateMonthConversion(jobj.optString("activity_date"));
            // "MMMM yyyy" output splits into the month name and the year, which are joined again
            // for the header.
            String[] splited = dateToShow.split(" ");

            tvDate.setVisibility(View.VISIBLE);
            relParent.setVisibility(View.VISIBLE);
            tvDate.setText("" + splited[0] + " " + splited[1]);
            viewLineTop.setVisibility(View.GONE);
            viewLineButtom.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        } else {

            // Since position is below the size, this holds only for the last index, which must be
            // compared with the row before it.
            if ((dataList.size() - position) < 2) {
                if (position == dataList.size() - 1) {
                    String dateToShow = dateMonthConversion(jobj.optString("activity_date"));
                    String dateToShowMinus = dateMonthConversion(dataList.get(position - 1).optString("activity_date"));
                    String[] splited = dateToShow.split(" ");
                    String[] splitedMinus = dateToShowMinus.split(" ");

                    // A month name equal to the previous row's hides the header; only the first
                    // word is compared, so the year plays no part.
                    if (splited[0].equals(splitedMinus[0])) {
                        tvDate.setVisibility(View.GONE);
                        relParent.setVisibility(View.VISIBLE);
                        tvDate.setText("" + splited[0] + " " + splited[1]);
                    } else {
                        tvDate.setVisibility(View.VISIBLE);
                        relParent.setVisibility(View.VISIBLE);
                        tvDate.setText("" + splited[0] + " " + splited[1]);
                        if (splited[0].equals(splitedMinus[0])) {
                            viewLineTop.setVisibility(View.VISIBLE);
                            viewLineButtom.setVisibility(View.VISIBLE);
                            viewLine.setVisibility(View.VISIBLE);
                        } else {
                            viewLineTop.setVisibility(View.GONE);
                            viewLineButtom.setVisibility(View.VISIBLE);
                            viewLine.setVisibility(View.VISIBLE);
                        }
                    }
                    // Whatever the branch above set, the last row ends with its top line shown and
                    // its bottom line hidden.
                    viewLineButtom.setVisibility(View.GONE);
                    viewLineTop.setVisibility(View.VISIBLE);
                }
            } else {
                // A middle row reads both neighbours: the previous row decides whether the header
                // shows, and the next row decides whether the line continues below.
                String dateToShow = dateMonthConversion(jobj.optString("activity_date"));
                String dateToShowMinus = dateMonthConversion(dataList.get(position - 1).optString("activity_date"));
                String dateToShowPlus = dateMonthConversion(dataList.get(position + 1).optString("activity_date"));
                String[] splited = dateToShow.split(" ");
                String[] splitedMinus = dateToShowMinus.split(" ");
                String[] splitedPlus = dateToShowPlus.split(" ");


                if (splited[0].equals(splitedMinus[0])) {
                    tvDate.setVisibility(View.GONE);
                    relParent.setVisibility(View.VISIBLE);
                    // The bottom line stays only while the next row is in the same month, so a
                    // month's run of lines ends at its last row.
                    if (splitedMinus[0].equals(splitedPlus[0])) {
                        viewLineTop.setVisibility(View.VISIBLE);
                        viewLineButtom.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.VISIBLE);
                    } else {
                        viewLineTop.setVisibility(View.VISIBLE);
                        viewLineButtom.setVisibility(View.GONE);
                        viewLine.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A new month starts here: the header shows, and the top line is hidden so it
                    // does not join the previous month.
                    tvDate.setVisibility(View.VISIBLE);
                    relParent.setVisibility(View.VISIBLE);
                    tvDate.setText("" + splited[0] + " " + splited[1]);
                    if (splited[0].equals(splitedMinus[0])) {
                        viewLineTop.setVisibility(View.VISIBLE);
                        viewLineButtom.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.VISIBLE);
                    } else {
                        viewLineTop.setVisibility(View.GONE);
                        viewLineButtom.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        // The short date is an abbreviated month name and a two-digit day.
        tvMonth.setText(dateConversion(jobj.optString("activity_date")));
        tvTime.setText(jobj.optString("creat_time"));
        tvGateName.setText(jobj.optString("action") + " " + jobj.optString("activity_type") + " " + jobj.optString("gate_name"));
        tvGateDetails.setText(jobj.optString("username"));
        // Picasso fetches the logo from the record's address and fills the image once it loads.
        Picasso.with(context).load(jobj.optString("action_logo")).into(ivRight);

        return row;
    }

    /**
     * Clears before copying, so passing dataList itself would leave it empty.
     */
    public void updateList(List<JSONObject> arrylst) {
        dataList.clear();
        dataList.addAll(arrylst);
        notifyDataSetChanged();
    }

    /**
     * Turns "yyyy-MM-dd" into the full month name and year; on a parse failure it logs the error
     * and returns "".
     */
    private String dateMonthConversion(String inputDate) {
        String outputDateStr = "";
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputFormat = new SimpleDateFormat("MMMM yyyy");
        try {
            Date date = inputFormat.parse(inputDate);
            outputDateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }

    /**
     * Same parse as dateMonthConversion, but the output is the "MMM dd" pattern, and a failure
     * again gives "".
     */
    private String dateConversion(String inputDate) {
        String outputDateStr = "";
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputFormat = new SimpleDateFormat("MMM dd");
        try {
            Date date = inputFormat.parse(inputDate);
            outputDateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }
}
