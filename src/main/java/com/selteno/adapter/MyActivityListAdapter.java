/*
 * Binds a list of activity records, held as JSON objects, to card rows showing site name, user
 * name, time and a day-of-month badge. A month header appears above the first row and above any
 * row whose month differs from the row before. A flag read from AppSession decides how the icon
 * and description are filled. With the flag set, action_logo is a numeric code that picks a
 * bundled asset; without it, action_logo is an image URL. updateList refills the caller's list and
 * triggers a redraw.
 */
package com.selteno.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.selteno.R;
import com.selteno.utils.AppSession;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MyActivityListAdapter extends BaseAdapter {
    
    /**
     * Same list object the caller passed to the constructor; updateList clears and refills it in
     * place.
     */
    public ArrayList<JSONObject> dataList;
    Typeface tfregular;
    Typeface tfblack;
    Typeface tfheavy;
    private AppSession msession;
    private Context context;

    /**
     * Only the three Lato faces used by getView are loaded; a missing asset makes createFromAsset
     * fail.
     */
    public MyActivityListAdapter(Context contextObj, ArrayList<JSONObject> arraylistObj) {
        context = contextObj;
        dataList = arraylistObj;
        tfregular = Typeface.createFromAsset(contextObj.getAssets(), "Lato-Regular.ttf");
        tfblack = Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf");
        tfheavy = Typeface.createFromAsset(context.getAssets(), "Lato-Heavy.ttf");
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, boxed, rather than the JSON record.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
     
        final View listItemView;

        if (view == null) {
            listItemView = View.inflate(this.context,R.layout.activity_listitem, null);
        } else {
            listItemView = view;
        }

        TextView TVmonth = (TextView)listItemView.findViewById(R.id.TVmonth);
        TextView TVdate = (TextView)listItemView.findViewById(R.id.TVdate);
        TextView TVtime = (TextView)listItemView.findViewById(R.id.TVtime);
        TextView TVactivityname = (TextView)listItemView.findViewById(R.id.TVactivityname);
        TextView TVactivityaddress = (TextView)listItemView.findViewById(R.id.TVactivityaddress);
        TextView txttitlemonthname = (TextView)listItemView.findViewById(R.id.txttitlemonthname);
         CardView card_view = (CardView) listItemView.findViewById(R.id.card_view);
        ImageView IVright = (ImageView)listItemView.findViewById(R.id.IVicon);
        TextView TVactivitydesc = (TextView)listItemView.findViewById(R.id.TVactivitydesc);
        TextView TVactivitydevice = (TextView)listItemView.findViewById(R.id.TVactivitydevice);

        // Fetched on each bind and kept in a field; the getCloudEC check below needs it set first.
        msession = AppSession.getInstance(context);

        TVdate.setTypeface(tfblack);
        TVmonth.setTypeface(tfregular);
        TVtime.setTypeface(tfregular);
        TVactivityname.setTypeface(tfheavy);
        txttitlemonthname.setTypeface(tfheavy);
        TVactivityaddress.setTypeface(tfregular);

        final JSONObject jsonObject = dataList.get(i);

        if(i == 0) {

            // Two spaces are appended and split with limit -1, so the month, year and day format
            // always yields at least three elements. A parsed date gives month, year, day and two
            // empty strings, and a failed parse gives three empty strings, so index 2 is always
            // valid.
            String[] dateonly = (dateMonthConversion(jsonObject.optString("creat_date")) + "  ").split(" ", -1);


                txttitlemonthname.setVisibility(View.VISIBLE);
                 card_view.setVisibility(View.VISIBLE);
                txttitlemonthname.setText(dateonly[0] + " " + dateonly[1]);

            TVmonth.setText(dateonly[0]);
            TVdate.setText(dateonly[2]);

        } else if (dataList.size()-i>=1){



            // For any valid position above zero, size minus i is at least 1, so every later row
            // takes this branch and compares itself with its predecessor.
            String[] dateonly = (dateMonthConversion(jsonObject.optString("creat_date")) + "  ").split(" ", -1);
            String[] dateonly2 =  dateMonthConversion(dataList.get(i-1).optString("creat_date")).split(" ");

            // The header hides when the month name matches the previous row and shows month and
            // year otherwise. Both cases set visibility because rows are recycled, and the year is
            // not compared.
            if(dateonly[0].equals(dateonly2[0])){

                txttitlemonthname.setVisibility(View.GONE);
                 card_view.setVisibility(View.VISIBLE);
             }else{

                txttitlemonthname.setVisibility(View.VISIBLE);
                 card_view.setVisibility(View.VISIBLE);
                txttitlemonthname.setText(dateonly[0] + " " + dateonly[1]);
            }


            // TVmonth gets the full month name and TVdate the zero-padded day of month.
            TVmonth.setText(dateonly[0]);
            TVdate.setText(dateonly[2]);
        }

        // optString returns an empty string for a missing field, so a missing first or last name
        // still leaves the separating space.
        String completename = jsonObject.optString("first_name") + " " + jsonObject.optString("last_name");



        TVtime.setText(jsonObject.optString("creat_time"));
        TVactivityname.setText(jsonObject.optString("site_name"));

        TVactivityaddress.setText(completename);

        // With the flag set, action_logo is read as a code. Codes 1 and 2 each show a bundled icon
        // and fill the device line from different fields, code 129 shows the app icon, and any
        // other value hides the icon.
        if (msession.getCloudEC()) {
            TVactivitydesc.setVisibility(View.VISIBLE);
            TVactivitydesc.setText(jsonObject.optString("action"));
               switch (jsonObject.optString("action_logo")) {
                case "1":
                    IVright.setVisibility(View.VISIBLE);
                    Picasso.with(context).load("file:///android_asset/gateicon.png").error(R.mipmap.appiconnew).into(IVright);
                    TVactivitydevice.setVisibility(View.VISIBLE);
                    TVactivitydevice.setText(jsonObject.optString("activity_type_action"));
                    break;
                case "2":
                    IVright.setVisibility(View.VISIBLE);
                    Picasso.with(context).load("file:///android_asset/alarm_on.png").error(R.mipmap.appiconnew).into(IVright);
                    TVactivitydevice.setVisibility(View.VISIBLE);
                    TVactivitydevice.setText(jsonObject.optString("action_unit"));
                    break;
                case "129":
                    IVright.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(R.mipmap.appiconnew).error(R.mipmap.appiconnew).into(IVright);
                    break;

                   default:
                   IVright.setVisibility(View.INVISIBLE);
                   break;


            }

        }else {
            // Without the flag the description is hidden and action_logo is an image URL, where
            // NoImage means no icon.
            TVactivitydesc.setVisibility(View.INVISIBLE);

            if (jsonObject.optString("action_logo").equals("NoImage")) {
                IVright.setVisibility(View.INVISIBLE);
            } else {
                IVright.setVisibility(View.VISIBLE);
                // The catch handles load throwing before a request starts, while error() handles a
                // request that fails later.
                try {
                        Picasso.with(context).load(jsonObject.optString("action_logo")).error(R.mipmap.appiconnew).into(IVright);
                }catch (Exception e){
                    Picasso.with(context).load(R.mipmap.appiconnew).into(IVright);
                }
            }
        }

        return listItemView;
    }

    /**
     * Clears the caller's list, copies the filtered items in, then notifies the list view to
     * redraw.
     */
    public void updateList(ArrayList<JSONObject> filteredModelList) {
        dataList.clear();
        dataList.addAll((ArrayList<JSONObject>) filteredModelList); // copy list
        notifyDataSetChanged();
    }
    
    /**
     * Formats a yyyy-MM-dd date as full month name, year and two-digit day separated by spaces, in
     * the default locale; it logs and returns an empty string if parsing fails.
     */
    private String dateMonthConversion(String datestr){
        String str_date="";

        DateFormat date_server = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat convert_date_server = new SimpleDateFormat("MMMM yyyy dd");

        Date date= null;
        try {
            date = date_server.parse(datestr);
            str_date=convert_date_server.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str_date;
    }
    
}
