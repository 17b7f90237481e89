/*
 * Shows a list of JSON records in a RecyclerView, one row per record, with a month label, a day, a
 * time and a unit name. The constructor keeps the caller's list by reference and loads four Lato
 * typefaces from assets once. onBindViewHolder applies those typefaces and fills the row's text
 * views from the record at the bound position, using writemonthname to turn the month number into
 * an upper-case name. updateView replaces the list contents in place and asks the RecyclerView to
 * rebind every row.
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

public class RvUnitActivityAdapter  extends RecyclerView.Adapter<RvUnitActivityAdapter.PersonViewHolder> {

    /**
     * This is the same list object the caller passed in, so the clear and addAll in updateView
     * change the caller's list too.
     */
    private List<JSONObject> mDataList;
    private Typeface tfbold,tfregular,tfblack,tfheavy;

    /**
     * Package-private, so only code in com.selteno.adapter can build it. The fonts are read from
     * assets once here and reused on every bind; createFromAsset fails with a runtime exception if
     * a font file is not in the assets.
     */
    RvUnitActivityAdapter(List<JSONObject> mDataList, Context context) {

        this.mDataList = mDataList;
        tfbold= Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
        tfregular= Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        tfblack= Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf");
        tfheavy= Typeface.createFromAsset(context.getAssets(), "Lato-Heavy.ttf");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the five text views once per inflated row, so binding a recycled row does not
     * repeat findViewById.
     */
    static class PersonViewHolder extends RecyclerView.ViewHolder {

        TextView TVviewpagerunitsmonth,TVviewpagerunitsdate,TVviewpagerunitstime,TVviewpagerunitsname,TVviewpagerunitsusername;
        PersonViewHolder(View itemView) {
            super(itemView);

            TVviewpagerunitsmonth = (TextView)itemView.findViewById(R.id.TVviewpagerunitsmonth);
            TVviewpagerunitsdate = (TextView)itemView.findViewById(R.id.TVviewpagerunitsdate);
            TVviewpagerunitstime = (TextView)itemView.findViewById(R.id.TVviewpagerunitstime);
            TVviewpagerunitsname = (TextView)itemView.findViewById(R.id.TVviewpagerunitsname);
            TVviewpagerunitsusername = (TextView)itemView.findViewById(R.id.TVviewpagerunitsusername);

        }
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because the RecyclerView attaches the row itself; passing the
        // parent still lets the layout's own parameters apply.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewpager_unitsadapter, viewGroup, false);
        return new PersonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder PersonViewHolder, int i) {

        JSONObject jsonObjectdata=mDataList.get(i);


        PersonViewHolder.TVviewpagerunitsdate.setTypeface(tfblack);
        PersonViewHolder.TVviewpagerunitsmonth.setTypeface(tfregular);
        PersonViewHolder.TVviewpagerunitstime.setTypeface(tfregular);
        PersonViewHolder.TVviewpagerunitsname.setTypeface(tfheavy);
        PersonViewHolder.TVviewpagerunitsusername.setTypeface(tfregular);

        // The date is split on hyphens and its second part is taken as the month. If the parts are
        // x, "04" and "07", parseInt gives 4 and the label reads APRIL. A missing date gives an
        // empty string from optString, which splits into one part, so reading datearray[1] throws.
        // A non-numeric month also throws during bind.
        String date=jsonObjectdata.optString("date");
        String datearray[]=date.split("-");
        writemonthname(Integer.parseInt(datearray[1]), PersonViewHolder);
        // The day label is the last two characters of the whole date string, which is "07" in the
        // example above. It does not use the split parts.
        PersonViewHolder.TVviewpagerunitsdate.setText(date.substring(date.length() - 2));
        PersonViewHolder.TVviewpagerunitstime.setText(jsonObjectdata.optString("time"));
        PersonViewHolder.TVviewpagerunitsname.setText(jsonObjectdata.optString("unitname"));


    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Replaces the contents in place and calls notifyDataSetChanged, so every visible row is
     * rebound and no per-item change animations run.
     */
    public void updateView(List<JSONObject> results) {

        mDataList.clear();
        mDataList.addAll(results);
        notifyDataSetChanged();

    }




    /**
     * Maps 1 to 12 onto upper-cased English month names. Any other number leaves the month text
     * untouched, so a recycled row keeps whatever month it showed before.
     */
    private void writemonthname(int monthname, RvUnitActivityAdapter.PersonViewHolder PersonViewHolder){

        if(monthname==1){
            PersonViewHolder.TVviewpagerunitsmonth.setText("January".toUpperCase());
        }else if(monthname==2){
            PersonViewHolder.TVviewpagerunitsmonth.setText("February".toUpperCase());
        }else if(monthname==3){
            PersonViewHolder.TVviewpagerunitsmonth.setText("March".toUpperCase());
        }else if(monthname==4){
            PersonViewHolder.TVviewpagerunitsmonth.setText("April".toUpperCase());
        }else if(monthname==5){
            PersonViewHolder.TVviewpagerunitsmonth.setText("May".toUpperCase());
        }else if(monthname==6){
            PersonViewHolder.TVviewpagerunitsmonth.setText("June".toUpperCase());
        }else if(monthname==7){
            PersonViewHolder.TVviewpagerunitsmonth.setText("July".toUpperCase());
        }else if(monthname==8){
            PersonViewHolder.TVviewpagerunitsmonth.setText("August".toUpperCase());
        }else if(monthname==9){
            PersonViewHolder.TVviewpagerunitsmonth.setText("September".toUpperCase());
        }else if(monthname==10){
            PersonViewHolder.TVviewpagerunitsmonth.setText("October".toUpperCase());
        }else if(monthname==11){
            PersonViewHolder.TVviewpagerunitsmonth.setText("November".toUpperCase());
        }else if(monthname==12){
            PersonViewHolder.TVviewpagerunitsmonth.setText("December".toUpperCase());
        }
    }
}
