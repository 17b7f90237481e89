/*
 * RecyclerView adapter that shows access records as rows with a date badge, time, name and action.
 * onCreateViewHolder inflates a row, and PersonViewHolder holds its five text views for reuse.
 * onBindViewHolder sets fonts and splits the record's hyphen-separated date into a month name and
 * a day. updateView replaces the list contents and redraws every row.
 */
package com.selteno.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selteno.R;

import java.util.List;

import org.json.JSONObject;

public class RvAccessdetailsAdapter extends RecyclerView.Adapter<RvAccessdetailsAdapter.PersonViewHolder> {
    /**
     * Same list object the caller passed in; updateView clears and refills it in place.
     */
    private List<JSONObject> mDataList;
    private Typeface tfbold;
    private Typeface tfregular;


    private Typeface tfblack;
    private Typeface tfheavy;



    /**
     * Package-private, so only code in this package can create it; the context is used only to
     * load the fonts.
     */
    RvAccessdetailsAdapter(List<JSONObject> data, Context context) {
        this.mDataList = data;
        tfbold = Typeface.createFromAsset( context.getAssets(),"Lato-Bold.ttf");
        tfregular = Typeface.createFromAsset( context.getAssets(),"Lato-Regular.ttf");

        tfblack = Typeface.createFromAsset( context.getAssets(),"Lato-Black.ttf");
        tfheavy = Typeface.createFromAsset( context.getAssets(),"Lato-Heavy.ttf");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView adds the view itself, while the
        // parent still supplies the layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewpager_unitsadapter, viewGroup, false);
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, int i) {

        JSONObject pojo = mDataList.get(i);

        personViewHolder.TVviewpagerunitsdate.setTypeface(tfblack);
        personViewHolder.TVviewpagerunitsmonth.setTypeface(tfregular);
        personViewHolder.TVviewpagerunitstime.setTypeface(tfregular);
        personViewHolder.TVviewpagerunitsname.setTypeface(tfheavy);
        personViewHolder.TVviewpagerunitsusername.setTypeface(tfregular);


        String datetext= pojo.optString("date");

        // Expects year, month and day joined by hyphens, with element 1 holding the month number.
        // A date without a hyphen makes one[1] throw ArrayIndexOutOfBoundsException, and a
        // non-numeric month throws NumberFormatException.
        String[] one = datetext.split("-");

        writemonthname(Integer.parseInt(one[1]),personViewHolder);

        // Takes the last two characters as the day, so a date ending in 07 shows 07; a string
        // shorter than two characters makes substring throw.
        personViewHolder.TVviewpagerunitsdate.setText(datetext.substring(datetext.length() - 2));

        personViewHolder.TVviewpagerunitstime.setText(pojo.optString("time"));
        personViewHolder.TVviewpagerunitsname.setText(pojo.optString("name"));
        personViewHolder.TVviewpagerunitsusername.setText(pojo.optString("action"));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView TVviewpagerunitsmonth;
        TextView TVviewpagerunitsdate;
        TextView TVviewpagerunitstime;
        TextView TVviewpagerunitsname;
        TextView TVviewpagerunitsusername;

        PersonViewHolder(View itemView) {
            super(itemView);

            TVviewpagerunitsmonth = (TextView)itemView.findViewById(R.id.TVviewpagerunitsmonth);
            TVviewpagerunitsdate = (TextView)itemView.findViewById(R.id.TVviewpagerunitsdate);
            TVviewpagerunitstime = (TextView)itemView.findViewById(R.id.TVviewpagerunitstime);
            TVviewpagerunitsname = (TextView)itemView.findViewById(R.id.TVviewpagerunitsname);
            TVviewpagerunitsusername = (TextView)itemView.findViewById(R.id.TVviewpagerunitsusername);

        }
    }
    /**
     * Clears the list given to the constructor, copies the new data in, then redraws every row.
     */
    void updateView(List<JSONObject> data) {

        mDataList.clear();
        mDataList.addAll(data);
        notifyDataSetChanged();

    }

    /**
     * Maps month numbers 1 to 12 to uppercased English names. Any other value leaves the month
     * view's text unchanged, which on a recycled holder is the previous row's month.
     */
    private void writemonthname(int datetext, PersonViewHolder personViewHolder){

        if(datetext==1){
            personViewHolder.TVviewpagerunitsmonth.setText("January".toUpperCase());
        }else if(datetext==2){
            personViewHolder.TVviewpagerunitsmonth.setText("February".toUpperCase());
        }else if(datetext==3){
            personViewHolder.TVviewpagerunitsmonth.setText("March".toUpperCase());
        }else if(datetext==4){
            personViewHolder.TVviewpagerunitsmonth.setText("April".toUpperCase());
        }else if(datetext==5){
            personViewHolder.TVviewpagerunitsmonth.setText("May".toUpperCase());
        }else if(datetext==6){
            personViewHolder.TVviewpagerunitsmonth.setText("June".toUpperCase());
        }else if(datetext==7){
            personViewHolder.TVviewpagerunitsmonth.setText("July".toUpperCase());
        }else if(datetext==8){
            personViewHolder.TVviewpagerunitsmonth.setText("August".toUpperCase());
        }else if(datetext==9){
            personViewHolder.TVviewpagerunitsmonth.setText("September".toUpperCase());
        }else if(datetext==10){
            personViewHolder.TVviewpagerunitsmonth.setText("October".toUpperCase());
        }else if(datetext==11){
            personViewHolder.TVviewpagerunitsmonth.setText("November".toUpperCase());
        }else if(datetext==12){
            personViewHolder.TVviewpagerunitsmonth.setText("December".toUpperCase());
        }
    }
}
