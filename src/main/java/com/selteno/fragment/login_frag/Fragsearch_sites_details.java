/*
 * Shows the name and street address of one site, taken from the "jsondata" argument that the site
 * list passes in. It also offers back, dial and ask-for-invitation actions. onCreateView binds the
 * views first, then parses the argument into jsonObject; the click handlers later read that field
 * for the phone number and site name.
 */
package com.selteno.fragment.login_frag;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selteno.R;
import com.selteno.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragsearch_sites_details extends Fragment implements View.OnClickListener {
    private ImageView IVback;
    private TextView TVback;
    private TextView TVsiteaddresssdetails;
    private TextView TVsitenamedetails;
    private Button BTcontactforemail;
    private Button BTcontactforphone;
    private Button BTaskforinvitation;
    /**
     * Parsed once in onCreateView and read later by onClick.
     */
    private JSONObject jsonObject;

    public static Fragsearch_sites_details newInstance() {
        return new Fragsearch_sites_details();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_sites_details, container, false);
        int_find_view_by_ID(view);
        setonclicklistnermethod();
        try {
            // The argument must hold a JSON object string; a parse failure is only printed.
            String jsondata = getArguments().getString("jsondata");
            jsonObject = new JSONObject(jsondata);
            Log.e("jsonObject", "" + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // optString gives "" for a missing key, so absent fields show as blank text.
        TVsitenamedetails.setText(jsonObject.optString("site_name"));
        TVsiteaddresssdetails.setText(jsonObject.optString("street_address"));

        return view;
    }

    private void setonclicklistnermethod() {
        IVback.setOnClickListener(this);
        TVback.setOnClickListener(this);
        BTaskforinvitation.setOnClickListener(this);
        BTcontactforphone.setOnClickListener(this);
        BTcontactforemail.setOnClickListener(this);
    }

    // --------------------int_find_view_by_ID-------------------------
    private void int_find_view_by_ID(View view) {
        TVback = (TextView) view.findViewById(R.id.TVback);
        TextView TVtitle = (TextView) view.findViewById(R.id.TVtitle);
        TextView TVsitename = (TextView) view.findViewById(R.id.TVsitename);
        TVsitenamedetails = (TextView) view.findViewById(R.id.TVsitenamedetails);
        TextView TVsiteaddresss = (TextView) view.findViewById(R.id.TVsiteaddresss);
        TVsiteaddresssdetails = (TextView) view.findViewById(R.id.TVsiteaddresssdetails);
        TextView TVcontactsite = (TextView) view.findViewById(R.id.TVcontactsite);
        TextView TVlogout = (TextView) view.findViewById(R.id.TVlogout);
        TextView TVedit = (TextView) view.findViewById(R.id.TVedit);
        TextView TVdone = (TextView) view.findViewById(R.id.TVdone);

        IVback = (ImageView) view.findViewById(R.id.IVback);
        BTcontactforemail = (Button) view.findViewById(R.id.BTcontactforemail);
        BTcontactforphone = (Button) view.findViewById(R.id.BTcontactforphone);
        BTaskforinvitation = (Button) view.findViewById(R.id.BTaskforinvitation);
        // Regular weight goes to the header and the value views; the variable is then reused for
        // the light face applied to the labels.
        Typeface tpface = Typeface.createFromAsset(getActivity().getAssets(),
                "Lato-Regular.ttf");
        TVback.setTypeface(tpface);
        TVtitle.setTypeface(tpface);
        TVsitenamedetails.setTypeface(tpface);
        TVsiteaddresssdetails.setTypeface(tpface);
        TVtitle.setVisibility(View.VISIBLE);
        TVback.setVisibility(View.VISIBLE);
        IVback.setVisibility(View.VISIBLE);
        TVtitle.setText(R.string.strSiteDetails);
        TVlogout.setVisibility(View.GONE);
        TVedit.setVisibility(View.GONE);
        TVdone.setVisibility(View.GONE);

        tpface = Typeface.createFromAsset(getActivity().getAssets(),
                "Lato-Light.ttf");
        TVsitename.setTypeface(tpface);
        TVsiteaddresss.setTypeface(tpface);
        TVcontactsite.setTypeface(tpface);
    }// -------------end of find view id method------------------


    // ================================click events=====================================
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // IVback has no break and falls through, so both back controls pop the back stack.
            case R.id.IVback:

            case R.id.TVback:
                ((MainActivity) getActivity()).popBackStack();
                break;

            case R.id.BTcontactforphone:
                // Acts only when the key is present. ACTION_DIAL opens the dialer with the number
                // filled in but places no call. A failure to start it, such as no app to handle
                // it, is caught and logged.
                if (jsonObject.has("office_phone")) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + jsonObject.optString("office_phone")));
                        startActivity(callIntent);
                    } catch (Exception e) {
                        if (e.getMessage() != null)
                            Log.d("Error: ", e.getMessage());
                    }
                }
                break;

            case R.id.BTaskforinvitation:
                Bundle data = new Bundle();
                // Only the site name is passed to screen 16.
                data.putString("site_name", jsonObject.optString("site_name"));
                // 16: ask for invitation screen
                ((MainActivity) getActivity()).displayScreen(16, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("destroy", "+onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", "==+onDestroyView()");
    }

}
