/*
 * Shows an auto-enrollment screen with three controls. The next button clears the stored
 * invitation email in the shared AppSession and asks MainActivity to display screen 18 with a
 * bundle whose checkscreen entry is "extra". The text and image back controls both pop the host's
 * back stack. The session is fetched before the views are bound, and onClick needs both to be in
 * place.
 */
package com.selteno.fragment.login_frag;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.utils.AppSession;

public class FragAutoEnroll extends Fragment implements View.OnClickListener{

    private TextView TVback;
    private ImageView IVback;
    protected boolean hasRegisteredReceivers = false;
    private Button BTnext;
    private AppSession msession;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frag_auto_enrollment,container,false);
        // The session is fetched before any click can happen, because the next button writes to
        // it.
        msession=AppSession.getInstance(getActivity());
        int_find_view_by_ID(view);
        setonclicklistenermethod();
        return view;
    }

    private void int_find_view_by_ID(View view)
    {
        TVback= (TextView)view.findViewById(R.id.TVback);
        IVback=(ImageView)view.findViewById(R.id.IVback);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVback.setTypeface(typeface);
        BTnext= (Button) view.findViewById(R.id.BTnext);

    }

    private void setonclicklistenermethod()
    {
        BTnext.setOnClickListener(this);
        TVback.setOnClickListener(this);
        IVback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.BTnext:
            {
                // Resets the invitation email to an empty string before navigating, so the screen
                // shown next starts from an empty value.
                msession.setinvitationemail("");
                Bundle bundle=new Bundle();
                // The bundle is passed to displayScreen together with the screen number.
                bundle.putString("checkscreen","extra");
                ((MainActivity)getActivity()).displayScreen(18,bundle);
            }
            break;
            case R.id.IVback:
            case R.id.TVback:
                ((MainActivity)getActivity()).popBackStack();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
