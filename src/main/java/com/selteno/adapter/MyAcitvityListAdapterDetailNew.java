/*
 * Binds a list of activity records, held as JSON objects, to rows of a timeline list. Each row
 * shows the record's date, time, gate name, user and an action icon. getView reads the records
 * before and after the current position and compares their month names. The result decides which
 * top and bottom connector lines show, so consecutive rows of the same month join up. Two private
 * helpers reformat the yyyy-MM-dd activity_date string, one into month and year, the other into
 * short month and day. updateList refills the caller's list and triggers a redraw.
 */
package com.selteno.adapter;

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

public class MyAcitvityListAdapterDetailNew extends BaseAdapter {

    /**
     * The constructor stores the reference it is given, so this is the caller's own list and
     * updateList clears and refills that same object.
     */
    public ArrayList<JSONObject> dataList;
    Typeface tfregular;
    Typeface tfblack;
    Typeface tfheavy;
    Typeface tfbold;
    Typeface tflight;
    Typeface tfmedium;
    Typeface tfsemibold;

    private Context context;

    /**
     * Loads each Lato face once per adapter so getView only assigns them; each named font file
     * must exist in the app's assets or createFromAsset fails.
     */
    public MyAcitvityListAdapterDetailNew(Context contextObj, ArrayList<JSONObject> arraylistObj) {
        context = contextObj;
        dataList = arraylistObj;
        tfregular = Typeface.createFromAsset(contextObj.getAssets(), "Lato-Regular.ttf");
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

    /**
     * Returns the position itself, boxed, not the JSON record; code that needs the record must
     * read dataList.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final View listItemView;

        // Reuses a recycled row when the list offers one, which is why each branch below sets all
        // three connector lines rather than relying on the layout's defaults.
        if (view == null) {
            listItemView = View.inflate(this.context,R.layout.activitydetail_listitem, null);
        } else {
            listItemView = view;
        }

        TextView TVmonth = (TextView) listItemView.findViewById(R.id.tvMonth);
        TextView TVtime = (TextView) listItemView.findViewById(R.id.tvTime);
        TextView TVgatename = (TextView) listItemView.findViewById(R.id.tvGateName);
        TextView TVgatedetails = (TextView) listItemView.findViewById(R.id.tvGateDetails);
        ImageView TVright = (ImageView) listItemView.findViewById(R.id.ivRight);
        ImageView ivRightunlock = (ImageView) listItemView.findViewById(R.id.ivRightunlock);
        View viewLineTop = listItemView.findViewById(R.id.viewLineTop);
        View viewLineButtom = listItemView.findViewById(R.id.viewLineButtom);
        View viewLine = listItemView.findViewById(R.id.viewLine);
        RelativeLayout relParent = listItemView.findViewById(R.id.relParent);


        TextView title = (TextView) listItemView.findViewById(R.id.tvDate);
        title.setTypeface(tfheavy);


        TVmonth.setTypeface(tfblack);
        TVtime.setTypeface(tfregular);
        TVgatename.setTypeface(tfheavy);
        TVgatedetails.setTypeface(tfregular);

        final JSONObject jsonObject = dataList.get(i);



        // The first row has no predecessor, so it always starts a group: no top line, and a bottom
        // line running toward the next row.
        if (i == 0) {

            // Appending a space and splitting with limit -1 keeps a trailing empty element, so
            // index 1 always exists. A parsed date gives month, year and an empty string, and a
            // failed parse, which returns an empty string, still gives two empty strings.
            String[] dateonly = (dateMonthConversion(jsonObject.optString("activity_date")) + " ").split(" ", -1);

            title.setVisibility(View.GONE);

            relParent.setVisibility(View.VISIBLE);
            title.setText(dateonly[0] + " " + dateonly[1]);

            viewLineTop.setVisibility(View.GONE);
            viewLineButtom.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);

        } else if (dataList.size() - i >= 2) {


            // Reached for a middle row, one with a previous row (i above zero) and a next row
            // (size minus i at least 2, so i + 1 is a valid index); with five rows this covers
            // positions 1 to 3.
            String[] dateonly = (dateMonthConversion(jsonObject.optString("activity_date")) + " ").split(" ", -1);
            String[] dateonly2 = dateMonthConversion(dataList.get(i - 1).optString("activity_date")).split(" ");
            String[] dateonlyfuture = dateMonthConversion(dataList.get(i + 1).optString("activity_date")).split(" ");

            // Grouping compares only the month name at index 0, so the year takes no part in the
            // match.
            if (dateonly[0].equals(dateonly2[0])) {

                title.setVisibility(View.GONE);

                relParent.setVisibility(View.VISIBLE);

                // Same month as the previous row, so the top line stays. The bottom line stays
                // only if the next row shares the month too, which makes this row the middle
                // rather than the end of its group.
                if (dateonly2[0].equals(dateonlyfuture[0])) {
                    viewLineTop.setVisibility(View.VISIBLE);
                    viewLineButtom.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                } else {
                    viewLineTop.setVisibility(View.VISIBLE);
                    viewLineButtom.setVisibility(View.GONE);
                    viewLine.setVisibility(View.VISIBLE);
                }


            } else {

                title.setVisibility(View.GONE);

                relParent.setVisibility(View.VISIBLE);
                title.setText(dateonly[0] + " " + dateonly[1]);


                // The month differs from the previous row, so this row opens a new group with no
                // top line, and gets a bottom line only when the next row continues the month.
                if (dateonly[0].equals(dateonlyfuture[0])) {
                    viewLineTop.setVisibility(View.GONE);
                    viewLineButtom.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                } else {
                    viewLineTop.setVisibility(View.GONE);
                    viewLineButtom.setVisibility(View.GONE);
                    viewLine.setVisibility(View.VISIBLE);
                }

            }


        } else if (i == dataList.size() - 1) {


            // Only the last row of a list with at least two rows gets here, so only the previous
            // neighbour is read.
            String[] dateonly = (dateMonthConversion(jsonObject.optString("activity_date")) + " ").split(" ", -1);
            String[] dateonlypast = dateMonthConversion(dataList.get(i - 1).optString("activity_date")).split(" ");


            if (dateonly[0].equals(dateonlypast[0])) {

                title.setVisibility(View.GONE);

                relParent.setVisibility(View.VISIBLE);
                title.setText(dateonly[0] + " " + dateonly[1]);


            } else {

                title.setVisibility(View.GONE);
                relParent.setVisibility(View.VISIBLE);

                title.setText(dateonly[0] + " " + dateonly[1]);
                if (dateonly[0].equals(dateonlypast[0])) {

                    viewLineTop.setVisibility(View.VISIBLE);
                    viewLineButtom.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);


                } else {

                    viewLineTop.setVisibility(View.GONE);
                    viewLineButtom.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                }

            }
            // These two calls run after either inner branch and override what it set, so the last
            // row always ends with the top line shown and the bottom line hidden.
            viewLineButtom.setVisibility(View.GONE);
            viewLineTop.setVisibility(View.VISIBLE);

        }


        // Short date from dateConversion (abbreviated month and two-digit day); an unparsable date
        // leaves the view empty.
        TVmonth.setText(dateConversion(jsonObject.optString("activity_date")));
        TVtime.setText(jsonObject.optString("creat_time"));

        // UNIT records get a literal prefix before the gate name; any other type, including a
        // missing one, which optString returns as an empty string, shows the name alone.
        if (jsonObject.optString("activity_type").equals("UNIT")) {
            TVgatename.setText("UNIT  " + jsonObject.optString("gate_name"));
        } else {
            TVgatename.setText(jsonObject.optString("gate_name"));
        }


        TVgatedetails.setText(jsonObject.optString("username"));

        // Every path ends with the arrow hidden and the unlock image shown; only the image source
        // differs. NoImage loads the app icon; otherwise action_logo is loaded as a URL, with the
        // app icon as fallback if load throws.
        if (jsonObject.optString("action_logo").equals("NoImage")) {

            Picasso.with(context).load( R.mipmap.appiconnew).into(ivRightunlock);

            TVright.setVisibility(View.INVISIBLE);
            ivRightunlock.setVisibility(View.VISIBLE);
        } else {

            if (jsonObject.optString("action").equals("Lock")) {

                try {
                    Picasso.with(context).load(jsonObject.optString("action_logo")).into(ivRightunlock);
                }catch (Exception e){
                    Picasso.with(context).load( R.mipmap.appiconnew).into(ivRightunlock);
                }

                TVright.setVisibility(View.INVISIBLE);
                ivRightunlock.setVisibility(View.VISIBLE);

            } else {
                try {
                    Picasso.with(context).load(jsonObject.optString("action_logo")).into(ivRightunlock);
                }catch (Exception e){
                    Picasso.with(context).load( R.mipmap.appiconnew).into(ivRightunlock);

                }
                TVright.setVisibility(View.INVISIBLE);
                ivRightunlock.setVisibility(View.VISIBLE);

            }

        }

        return listItemView;
    }

    /**
     * Clears the list shared with the caller, copies the filtered items in, then notifies the list
     * view so it redraws.
     */
    public void updateList(List<JSONObject> filteredModelList) {
        dataList.clear();
        dataList.addAll(filteredModelList); // copy list
        notifyDataSetChanged();
    }


    /**
     * Parses a yyyy-MM-dd string and returns the full month name and four-digit year separated by
     * a space, in the device's default locale. If parsing fails it logs the stack trace and
     * returns an empty string.
     */
    private String dateMonthConversion(String datestr) {
        String str_date = "";

        DateFormat date_server = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat convert_date_server = new SimpleDateFormat("MMMM yyyy");

        Date date = null;
        try {
            date = date_server.parse(datestr);
            str_date = convert_date_server.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str_date;
    }

    /**
     * Uses the same parsing as dateMonthConversion but formats as abbreviated month and
     * zero-padded day, so day 5 prints as 05. Returns an empty string when parsing fails.
     */
    private String dateConversion(String datestr) {
        String str_date = "";

        DateFormat date_server = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat convert_date_server = new SimpleDateFormat("MMM dd");

        Date date = null;
        try {
            date = date_server.parse(datestr);
            str_date = convert_date_server.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str_date;
    }

}
