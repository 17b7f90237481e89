/*
 * Collects search criteria and hands them to another screen. State and zip code act as
 * alternatives: a state of 2 or more characters clears the zip code, and a zip code of 5 or more
 * characters clears the state. Either one restyles the search button. Radius and storage company
 * only get a valid icon. On search, all four fields are bundled as typed and passed to
 * MainActivity screen 13.
 */
package com.selteno.fragment.login_frag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selteno.R;
import com.selteno.activity.MainActivity;

public class FragSearch_Screen extends Fragment implements
        View.OnClickListener {
    private TextView TVback;
    private Button BTsearch;
    private ImageView IVback;
    private EditText Etstate, Etzipcode,Etradius,Etstoragecompany;

    public FragSearch_Screen() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_searchscreen, container, false);
        /* Find view resource */
        int_find_view_by_ID(rootView);
        /* Set OnClickListener */
        setonclicklistenermethod();

        // State watcher. s and Etstate hold the same text, so the condition is simply a length of
        // at least 2.
        Etstate.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 2 && Etstate.getText().toString().length() >= 2) {
                    Etstate.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.mipmap.valid, 0);
                    BTsearch.setBackgroundResource(R.drawable.buttonbackground);
                    BTsearch.setTextColor(Color.parseColor("#000000"));
                    // Clearing the zip code fires the zip watcher with length 0. Because this
                    // field has 2 or more characters, that watcher keeps the button styling and
                    // clears only the zip icon.
                    Etzipcode.setText("");
                    Etzipcode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                else
                {
                    // Below 2 characters the button styling stays only while a zip code of 5 or
                    // more characters remains.
                    if(Etzipcode.getText().toString().length() >= 5)
                    {
                        BTsearch.setBackgroundResource(R.drawable.buttonbackground);
                        BTsearch.setTextColor(Color.parseColor("#000000"));
                    }
                    else
                    {
                        Etstate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTsearch.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTsearch.setTextColor(Color.parseColor("#868789"));
                    }
                }
            }
        });

        // Radius watcher. The combined test needs more than 2 characters, so "10" gets no icon and
        // "100" does. It never touches the button.
        Etradius.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 2 && Etradius.getText().toString().length() > 2) {
                    Etradius.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.mipmap.valid, 0);

                }
                else
                    Etradius.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
        });

        // Storage company watcher. Like radius, the icon appears only from 3 characters on.
        Etstoragecompany.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 2 && Etstoragecompany.getText().toString().length() > 2) {
                    Etstoragecompany.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.mipmap.valid, 0);

                }
                else
                    Etstoragecompany.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
        });

        // Zip code watcher, the counterpart of the state watcher, with a threshold of 5
        // characters.
        Etzipcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 5 && Etzipcode.getText().toString().length() >= 5) {
                    Etzipcode.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.mipmap.valid, 0);
                    BTsearch.setBackgroundResource(R.drawable.buttonbackground);
                    BTsearch.setTextColor(Color.parseColor("#000000"));
                    // Clearing the state fires its watcher with length 0. That watcher keeps the
                    // button styling because this field holds 5 or more characters.
                    Etstate.setText("");
                    Etstate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                else
                {
                    if(Etstate.getText().toString().length() >= 2)
                    {
                        BTsearch.setBackgroundResource(R.drawable.buttonbackground);
                        BTsearch.setTextColor(Color.parseColor("#000000"));
                    }
                    else
                    {
                        Etzipcode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        BTsearch.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
                        BTsearch.setTextColor(Color.parseColor("#868789"));
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Find view resource
     */
    private void int_find_view_by_ID(View view) {
        TVback = (TextView) view.findViewById(R.id.TVback);
        TextView TVsearch = (TextView) view.findViewById(R.id.TVsearch);
        TextView TVor = (TextView) view.findViewById(R.id.TVor);
        Etstate = (EditText) view.findViewById(R.id.Etstate);
        Etzipcode = (EditText) view.findViewById(R.id.Etzipcode);
        Etradius = (EditText) view.findViewById(R.id.Etradius);
        Etstoragecompany = (EditText) view.findViewById(R.id.Etstoragecompany);
        BTsearch = (Button) view.findViewById(R.id.BTsearch);
        IVback = (ImageView) view.findViewById(R.id.IVback);
        // The regular typeface goes to the back label, the heavy one to the title, and the light
        // one to the "or" text, each loaded from assets.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "Lato-Regular.ttf");
        TVback.setTypeface(tf);

        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "Lato-Heavy.ttf");
        TVsearch.setTypeface(tf);
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "Lato-Light.ttf");
        TVor.setTypeface(tf);

    }

    /**
     * Set OnClickListener
     */
    private void setonclicklistenermethod() {
        IVback.setOnClickListener(this);
        BTsearch.setOnClickListener(this);
        TVback.setOnClickListener(this);
    }

    /**
     * Click Listener of All Button used in This screen.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm;
        // BTsearch does not check the field lengths. The button's styling changes, but its click
        // handling does not depend on it.
        switch (v.getId()) {
            case R.id.BTsearch:
                imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard only when some view has focus and the input method is
                // accepting text.
                if (getActivity().getCurrentFocus() != null) {
                    if (imm != null)
                        if (imm.isAcceptingText())
                            imm.hideSoftInputFromWindow(getActivity()
                                    .getCurrentFocus().getWindowToken(), 0);
                }
                // Empty fields are passed as empty strings under their keys; no key is omitted.
                Bundle mbundle = new Bundle();
                mbundle.putString("zipcode",Etzipcode.getText().toString());
                mbundle.putString("storagecompany",Etstoragecompany.getText().toString());
                mbundle.putString("radius",Etradius.getText().toString());
                mbundle.putString("state",Etstate.getText().toString());

                ((MainActivity) getActivity()).displayScreen(13,mbundle);
                break;
            case R.id.IVback:
            // IVback and TVback share one branch, so either one pops the back stack.
            case R.id.TVback:
                ((MainActivity) getActivity()).popBackStack();
                break;
            default:
                break;
        }
    }

}
