/*
 * Builds and runs the Settings tab of the bottom-navigation screen: it shows notification, voice
 * and auto-logout switches, account and storage rows, and help pages. onCreateView fetches a
 * payment link, starts a background watcher thread that can log the user out, binds the views and
 * switches, and hides account rows in cloud mode. Switch changes are written to AppSession and,
 * for the two notification switches, sent to a server. In cloud mode that is a token request in
 * getECToken followed by updateSettingsCloud; otherwise it is a single POST. Help rows fetch JSON
 * with postData and show it through opendialog. The shared progress dialog mBar is replaced by
 * each request and set to null in its callbacks, and the watcher thread t is interrupted before
 * leaving for other screens and when the view or fragment is destroyed.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.adapter.MyALLSitesAdapter;
import com.selteno.utils.AppSession;
import com.selteno.utils.HostSettings;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragBottomSettings extends Fragment implements View.OnClickListener {

    /**
     * Clickable rows of the settings list. setonclicklistnermethod routes each of these twelve to
     * onClick, which tells them apart by view id.
     */
    private TextView TVmanagestoragelocation, TVaddnewsite, TVaddtoragelocation, TVmanageemail, TVmanagepassword, TVmanagephonenumber, TVfaq
            , TVlogoutnew, TVtermandcondition, TVprivacypolicy, TVstorageunitpayment, TVquickstart;
    /**
     * The switches are set from AppSession before their listeners are attached, so showing the
     * stored state does not post anything to the server.
     */
    private Switch SWemailnotification, SWsmsnotification, SWvoicerecognition, SWautologout;
    /**
     * Spinner shared by the requests below. postData and postNotificationData create a new one for
     * each call, and the callbacks dismiss it and then null it, so later dismiss calls are wrapped
     * in try blocks that tolerate a null value.
     */
    private ProgressDialog mBar;
    private AppSession mSession;
    /**
     * Of these containers, only Lmanagephonenumber and Lmanageemail are changed later: they are
     * hidden in cloud mode together with their rows.
     */
    private View Lsmsnotifications, Lemailnotification, Lmanagephonenumber
            , Lmanageemail, Lmanagepassword;

    /**
     * Filled from the help-page response in postData and read by opendialog. str_seemore is also
     * parsed as the URI that the "see more" text opens.
     */
    private String str_title = "", str_description = "", str_seemore = "";
    /**
     * Site-list dialog. A tap on one of its rows reads the entry at the same position in
     * mListAllsites.
     */
    private Dialog dialog;
    private ArrayList<JSONObject> mListAllsites;
    /**
     * Sent as the "version" form field by getdetails. Volley reads getParams when it builds the
     * body, not at the moment getdetails is called.
     */
    private String versionname = "";
    /**
     * Watcher thread that sleeps for the session time and may trigger logout. It is interrupted
     * whenever the user leaves this screen or the view is destroyed.
     */
    private Thread t;
    private RelativeLayout Remailnotification, Rsmsnotifications;
    /**
     * Link opened by the storage-unit payment row. It stays empty until the session (cloud mode)
     * or getdetails supplies it, and while it is empty a tap on that row does nothing.
     */
    private String paymentlink = "";
    /**
     * Becomes true on either logout path. It ends the watcher loop and makes a queued logout
     * runnable return early, so postlogout is not run again from the watcher.
     */
    private Boolean loggedout = false;

    /**
     * Creates the fragment without any arguments; all of its state is loaded from AppSession.
     */
    public static FragBottomSettings newInstance() {
        return new FragBottomSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records the hosting activity in the application singleton each time the fragment becomes
        // visible.
        MyApplication.getInstance().setCurrentActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_setting, container, false);
        mSession = AppSession.getInstance(getActivity());

        // This first spinner is only ever dismissed by getdetails' error path, because getdetails
        // never shows it.
        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mListAllsites = new ArrayList<>();
        // In cloud mode the payment link is already stored in the session. Otherwise it is fetched
        // asynchronously, so a payment tap made before the response arrives finds an empty link
        // and is ignored.
        if (Internet.getInstance().internetConnectivity(getActivity())) {
            if (mSession.getCloudEC()) {
                paymentlink = mSession.getpaymenturl();
            } else {
                getdetails();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
        }

        // Waits the session time and logs out if auto logout is enabled
        t = new Thread() {

            @Override
            public void run() {
                try {
                    // The sleep length is re-read from the session on each pass and parsed as
                    // milliseconds, so "60000" gives one minute. When auto logout is off the loop
                    // just sleeps again, so switching it on takes effect at the next wake-up.
                    while (!loggedout) {
                        Thread.sleep(Integer.parseInt(mSession.gettime()));
                        Activity activity = getActivity();
                        // The fragment is detached, so the watcher stops instead of posting work
                        // to a destroyed screen.
                        if (activity == null)
                            break;
                        // The flag is read at wake-up time, so a switch change made during the
                        // sleep is honoured.
                        if (mSession.getAutoLogout()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread, because logout or detachment
                                    // may have happened between posting this runnable and running
                                    // it.
                                    if (loggedout || getActivity() == null)
                                        return;
                                    try {
                                        // Interrupts the watcher itself: its next sleep throws
                                        // InterruptedException, and the loop ends through the
                                        // catch below.
                                        t.interrupt();
                                        Log.d("FragListLoc", "t interrupted");
                                    }catch (Exception e){}

                                    Log.e("FBottomSettings", "calling MainActivity postlogout");
                                    // Set before postlogout so that any runnable posted later
                                    // returns at the guard above.
                                    loggedout = true;
                                    ((Bottommainactivity) getActivity()).postlogout();
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt status; run then returns and the thread ends.
                    Thread.currentThread()
                            .interrupt();
                }
            }
        };
        // A new watcher starts every time the view is created, and onDestroyView interrupts the
        // previous one.
        t.start();

        try {
            // Read from the package manager. If the lookup fails, versionname stays empty and is
            // sent as an empty version field.
            versionname = getActivity()
                    .getPackageManager().getPackageInfo(
                            getActivity().getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // The views must be bound before listeners are attached and before the switch states below
        // are set, because those steps dereference these fields.
        int_find_view_by_ID(view);
        setonclicklistnermethod();

        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.strSettings);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.VISIBLE);

        dialog = new Dialog(getActivity());
        // Cancel and outside tap both close the dialog without choosing a site.
        dialog.setContentView(R.layout.dialog_getsiteslist);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);


        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        ListView listallsites = (ListView) dialog.findViewById(R.id.dialoglist);
        listallsites.setAdapter(new MyALLSitesAdapter(getActivity(), new ArrayList<JSONObject>()));
        listallsites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // The row position indexes mListAllsites. An entry without "payment_link"
                    // throws JSONException and the dialog just closes without navigating.
                    String strpaymentlink = mListAllsites.get(position).getString("payment_link");
                    Bundle bundle = new Bundle();
                    bundle.putString("payment_link", strpaymentlink);
                    // The watcher is stopped before switching to screen 10, so it cannot log out
                    // from this fragment while the payment screen is shown.
                    if(t!=null) {
                        t.interrupt();
                    }
                    ((Bottommainactivity) getActivity()).displayScreen(10, bundle);
                    dialog.dismiss();

                } catch (JSONException e) {
                    dialog.dismiss();
                }
            }
        });

        // The session keeps "yes"/"no" strings. Any other value, including an empty one, shows the
        // switch as off.
        if (mSession.getnotificationstatus().equals("yes"))
            SWemailnotification.setChecked(true);
        else
            SWemailnotification.setChecked(false);

        if (mSession.gettextmessagestatus().equals("yes"))
            SWsmsnotification.setChecked(true);
        else
            SWsmsnotification.setChecked(false);

        // Voice recognition and auto logout are stored as booleans, unlike the two notification
        // strings.
        SWvoicerecognition.setChecked(mSession.getvoicerecog());

        SWautologout.setChecked(mSession.getAutoLogout());

        // Only persists the flag. The watcher thread reads it on each wake-up, and nothing is sent
        // to a server.
        SWautologout.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    mSession.setAutoLogout(true);
                } else {
                    mSession.setAutoLogout(false);
                }
            }
        });

        // Only the session value changes; the local autoL is not used.
        SWvoicerecognition.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                MyApplication autoL = (MyApplication) getActivity().getApplication();

                if (isChecked) {

                    mSession.setvoicerecog(true);

                } else {
                    mSession.setvoicerecog(false);
                }
            }
        });

        // Saves the email choice and then posts both media. The SMS half comes from the session,
        // so the existing SMS setting is re-sent unchanged.
        SWemailnotification.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    mSession.setnotificationstatus("yes");
                    postNotificationData(true, mSession.gettextmessagestatus().equals("yes"));

                } else {
                    mSession.setnotificationstatus("no");
                    postNotificationData(false, mSession.gettextmessagestatus().equals("yes"));
                }
            }
        });

        // Mirror of the email switch: the email half is read back from the session so it is kept.
        SWsmsnotification.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    mSession.settextmessagestatus("yes");
                    postNotificationData(mSession.getnotificationstatus().equals("yes"), true);

                } else {
                    mSession.settextmessagestatus("no");
                    postNotificationData(mSession.getnotificationstatus().equals("yes"), false);
                }

            }
        });

        // The cloud account has no phone or email screens here, so both the rows and their
        // containers are hidden. int_find_view_by_ID also hides the storage-location row.
        if (mSession.getCloudEC()) {
            Lmanagephonenumber.setVisibility(View.GONE);
            TVmanagephonenumber.setVisibility(View.GONE);
            Lmanageemail.setVisibility(View.GONE);
            TVmanageemail.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Every row uses the fragment as its click listener. Rows missing from this list would not
     * react to taps.
     */
    private void setonclicklistnermethod() {
        TVlogoutnew.setOnClickListener(this);
        TVprivacypolicy.setOnClickListener(this);
        TVtermandcondition.setOnClickListener(this);
        TVmanagestoragelocation.setOnClickListener(this);
        TVaddtoragelocation.setOnClickListener(this);
        TVstorageunitpayment.setOnClickListener(this);
        TVaddnewsite.setOnClickListener(this);
        TVmanagephonenumber.setOnClickListener(this);
        TVmanageemail.setOnClickListener(this);
        TVmanagepassword.setOnClickListener(this);
        TVfaq.setOnClickListener(this);
        TVquickstart.setOnClickListener(this);

    }

    /**
     * Binds the view fields, applies the Lato fonts from assets, fills in the user's name and
     * hides the storage-location row in cloud mode. Labels that are only styled stay local
     * variables.
     */
    private void int_find_view_by_ID(View view) {
        SWemailnotification = (Switch) view.findViewById(R.id.SWemailnotification);
        SWsmsnotification = (Switch) view.findViewById(R.id.SWsmsnotification);
        SWvoicerecognition = (Switch) view.findViewById(R.id.SWvoicerecognition);
        SWautologout = (Switch) view.findViewById(R.id.SWautologout);

        TextView TVsupportandinformation = (TextView) view
                .findViewById(R.id.TVsupportandinformation);
        TextView TVdevicepreference = (TextView) view
                .findViewById(R.id.TVdevicepreference);
        TVmanagestoragelocation = (TextView) view
                .findViewById(R.id.TVmanagestoragelocation);
        TVaddnewsite = (TextView) view.findViewById(R.id.TVaddnewsite);
        TVaddtoragelocation = (TextView) view
                .findViewById(R.id.TVaddtoragelocation);
        TextView TVenabletouchid = (TextView) view
                .findViewById(R.id.TVenabletouchid);

        TVtermandcondition = (TextView) view.findViewById(R.id.TVtermandcondition);
        TVprivacypolicy = (TextView) view.findViewById(R.id.TVprivacypolicy);
        TVlogoutnew = (TextView) view.findViewById(R.id.TVlogoutnew);

        TVmanagepassword = (TextView) view.findViewById(R.id.TVmanagepassword);
        TVmanageemail = (TextView) view.findViewById(R.id.TVmanageemail);
        TVmanagephonenumber = (TextView) view.findViewById(R.id.TVmanagephonenumber);

        Lsmsnotifications = view.findViewById(R.id.Lsmsnotifications);
        Rsmsnotifications = (RelativeLayout) view.findViewById(R.id.Rsmsnotifications);
        Lemailnotification = view.findViewById(R.id.Lemailnotification);
        Remailnotification = (RelativeLayout) view.findViewById(R.id.Remailnotification);

        Lmanagephonenumber = view.findViewById(R.id.Lmanagephonenumber);
        Lmanageemail = view.findViewById(R.id.Lmanageemail);
        Lmanagepassword = view.findViewById(R.id.Lmanagepassword);

        TextView TVname = (TextView) view.findViewById(R.id.TVname);

        TextView TVstoragefacilities = (TextView) view.findViewById(R.id.TVstoragefacilities);

        TVstorageunitpayment = (TextView) view.findViewById(R.id.TVstorageunitpayment);

        TextView TVsmsnotifications = (TextView) view.findViewById(R.id.TVsmsnotifications);
        TextView TVvoicerecognition = (TextView) view.findViewById(R.id.TVvoicerecognition);
        TextView TVsmsdesc = (TextView) view.findViewById(R.id.TVsmsdesc);

        TextView TVemailnotification = (TextView) view.findViewById(R.id.TVemailnotification);
        TextView TVemaildesc = (TextView) view.findViewById(R.id.TVemaildesc);

        View line1 = (View) view.findViewById(R.id.line1);
        View line2 = (View) view.findViewById(R.id.line2);

        TVfaq = (TextView) view.findViewById(R.id.TVfaq);
        TVquickstart = (TextView) view.findViewById(R.id.TVquickstart);

        // Regular weight is used for rows and switch labels, heavy for the user's name, and light
        // for section headings.
        Typeface mtypeace = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TVmanagestoragelocation.setTypeface(mtypeace);
        TVaddnewsite.setTypeface(mtypeace);
        TVaddtoragelocation.setTypeface(mtypeace);
        TVenabletouchid.setTypeface(mtypeace);
        TVstorageunitpayment.setTypeface(mtypeace);
        TVprivacypolicy.setTypeface(mtypeace);
        TVlogoutnew.setTypeface(mtypeace);
        TVtermandcondition.setTypeface(mtypeace);
        TVsmsnotifications.setTypeface(mtypeace);
        TVvoicerecognition.setTypeface(mtypeace);
        TVemailnotification.setTypeface(mtypeace);
        TVsmsdesc.setTypeface(mtypeace);
        TVemaildesc.setTypeface(mtypeace);
        TVmanagephonenumber.setTypeface(mtypeace);
        TVmanageemail.setTypeface(mtypeace);
        TVmanagepassword.setTypeface(mtypeace);


        TVname.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf"));
        // The same variable is reused for the light face used by the section headings.
        mtypeace = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");

        TVdevicepreference.setTypeface(mtypeace);
        TVsupportandinformation.setTypeface(mtypeace);
        TVstoragefacilities.setTypeface(mtypeace);
        TVname.setText(mSession.getname());

        // The separator line1 is hidden together with the row so that no stray divider is left.
        if (mSession.getCloudEC()) {
            TVmanagestoragelocation.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View view) {
        String val = "https://" + HostSettings.host("www.vendor.example") + "/easycode/";

        switch (view.getId()) {
            // The number passed to displayScreen picks the screen that the activity shows: 13
            // email, 12 password, 14 phone, 11 add site, 10 payment, 6 manage storage, 5 add
            // storage.
            case R.id.TVmanageemail:
                if (getActivity() != null) {
                    ((Bottommainactivity) getActivity()).displayScreen(13, null);
                }

                break;

            case R.id.TVmanagepassword:
                if (getActivity() != null) {
                    ((Bottommainactivity) getActivity()).displayScreen(12, null);
                }

                break;

            case R.id.TVmanagephonenumber:
                if (getActivity() != null) {
                    ((Bottommainactivity) getActivity()).displayScreen(14, null);
                }

                break;
            case R.id.TVaddnewsite:
                if (getActivity() != null) {
                    ((Bottommainactivity) getActivity()).displayScreen(11, null);
                }

                break;

            case R.id.TVstorageunitpayment:
                // With no payment link known yet the tap is ignored. Otherwise the link travels to
                // screen 10 in the bundle under "payment_link", the same key the site-list dialog
                // uses.
                if (!paymentlink.equals("")) {
                    if (getActivity() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("payment_link", paymentlink);
                        if(t!=null) {
                            t.interrupt();
                        }
                        ((Bottommainactivity) getActivity()).displayScreen(10, bundle);
                    }
                }
                break;

            case R.id.TVmanagestoragelocation:
                // The storage screens are opened only after the watcher is stopped, as on the
                // payment path.
                if (getActivity() != null) {
                    if(t!=null) {
                        t.interrupt();
                    }
                    ((Bottommainactivity) getActivity()).displayScreen(6, null);
                }

                break;

            case R.id.TVaddtoragelocation:
                if (getActivity() != null) {
                    if(t!=null) {
                        t.interrupt();
                    }
                    ((Bottommainactivity) getActivity()).displayScreen(5, null);

                }

                break;

            // Each help row follows the same pattern: check connectivity, choose the base URL,
            // then fetch a PHP page whose JSON is shown by opendialog.
            case R.id.TVtermandcondition:
                if (Internet.getInstance().internetConnectivity(
                        getActivity())) {
                    // In cloud mode val keeps the fixed host built above.
                    if (!mSession.getCloudEC()) {
                        val = "https://" + mSession.getURL().replaceFirst("^https?://", "") + "/easycode/";
                    }
                    postData(val + "termsConditions.php");

                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.TVprivacypolicy:
                if (Internet.getInstance().internetConnectivity(
                        getActivity())) {
                    if (!mSession.getCloudEC()) {
                        val = "https://" + mSession.getURL().replaceFirst("^https?://", "") + "/easycode/";
                    }
                    postData(val + "privacyPolicy.php");
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.TVquickstart:
                if (Internet.getInstance().internetConnectivity(
                        getActivity())) {
                    if (!mSession.getCloudEC()) {
                        val = "https://" + mSession.getURL().replaceFirst("^https?://", "") + "/easycode/";
                    }
                    postData(val + "easyCodeQuickStartGuide.php");
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.TVfaq:
                if (Internet.getInstance().internetConnectivity(
                        getActivity())) {
                    if (!mSession.getCloudEC()) {
                        val = "https://" + mSession.getURL().replaceFirst("^https?://", "") + "/easycode/";
                    }
                    postData(val + "easyCodeFAQ.php");
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.TVlogoutnew:
                // Set before logout so the watcher loop and any runnable it already queued stop
                // without calling postlogout a second time. Failures from the cast or the call are
                // swallowed.
                loggedout = true;
                try {
                    ((Bottommainactivity) getActivity()).postlogout();
                } catch (Exception e) {

                }
                break;


            default:
                break;
        }
    }

    /**
     * Shows the most recent help response. The dialog cannot be cancelled and closes only when
     * llcomplete is tapped, and it does nothing if the fragment is detached.
     */
    private void opendialog() {
        if (getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity(), R.style.DialogFragmentTheme);
            dialog.setContentView(R.layout.custom_dialog_termandconditions);
            dialog.setCancelable(false);


            TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
            TextView txt_description = (TextView) dialog.findViewById(R.id.txt_description);
            TextView txt_seemoretext = (TextView) dialog.findViewById(R.id.txt_seemoretext);

            Typeface mType = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
            txt_title.setTypeface(mType);

            txt_title.setText(str_title);
            txt_description.setText(str_description);
            txt_seemoretext.setText(str_seemore);

            LinearLayout llcomplete = (LinearLayout) dialog.findViewById(R.id.llcomplete);
            llcomplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Opens str_seemore as a URI with ACTION_VIEW. The text only carries a value for the
            // quick-start and FAQ pages.
            txt_seemoretext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(str_seemore));
                    startActivity(i);
                }
            });


            dialog.show();
        }
    }

    /**
     * Issues a GET to the help-page URL and shows a fresh spinner. On success it parses the title,
     * description and, for two pages only, the bottom heading, then calls opendialog.
     */
    private void postData(final String strURL) {

        mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
        mBar.setCancelable(false);
        mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBar.show();
        StringRequest mStringRequest = new StringRequest(Request.Method.GET,
                strURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The spinner is nulled in finally whether or not dismiss succeeds, so later
                    // code sees a null mBar.
                    mBar.dismiss();
                } catch (Exception e) {
                } finally {
                    mBar = null;
                }

                try {
                    JSONObject jasonobject = new JSONObject(response);
                    Log.e("objects", "" + jasonobject);

                    str_title = jasonobject.optString("title");
                    str_description = jasonobject.optString("description");

                    // Both the cloud base and the non-cloud base end in "/easycode/", so this
                    // suffix check matches these two pages in either mode. Every other page clears
                    // str_seemore, so stale text from a previous page is not shown.
                    if (strURL.endsWith("/easycode/easyCodeQuickStartGuide.php") || strURL.endsWith("/easycode/easyCodeFAQ.php")) {
                        str_seemore =
                                jasonobject.optString("bottomheading");
                    } else {
                        str_seemore = "";
                    }
                    opendialog();
                } catch (Exception e) {
                    // Malformed JSON is only logged, and no dialog appears.
                    Log.d("Error: ", e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                } catch (Exception e) {
                } finally {
                    mBar = null;
                }

                // A response body is parsed but not shown to the user. Only a NoConnectionError
                // without a body produces a toast.
                if (error.networkResponse != null
                        && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(
                            error.networkResponse.data));

                    try {
                        JSONObject jasonobject = new JSONObject(volleyError
                                .getMessage());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    if (getActivity() != null) Toast.makeText(getActivity(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // Each attempt times out after 50 seconds. retry rethrows the error, so Volley passes the
        // first failure straight to the error listener and no second attempt is made, whatever
        // getCurrentRetryCount returns.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        mStringRequest.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(mStringRequest);
        }

    }

    /**
     * POSTs the user, version, platform and session key to get_all_unit_data.php. It keeps the
     * payment link of the first user unit found, scanning unit activities in order.
     */
    private void getdetails() {
        String mBaseUrl = null;

        if (mSession.getURL().contains("https")) {
            mBaseUrl = mSession.getURL() + "/" + "easycode/";
        } else {
            mBaseUrl = "https://" + mSession.getURL().replaceFirst("^http://", "") + "/" + "easycode/";
        }

        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                mBaseUrl + "get_all_unit_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray main_unit_jsonarray = jsonObject
                                    .getJSONArray("unitactivity");
                            // The loop stops at the first activity whose user_units array is
                            // non-empty. If all are empty, paymentlink keeps its earlier value.
                            for (int i = 0; i < main_unit_jsonarray.length(); i++) {
                                JSONArray jsonArray = main_unit_jsonarray.getJSONObject(i)
                                        .getJSONArray("user_units");

                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject_inner = jsonArray.getJSONObject(0);
                                    paymentlink = jsonObject_inner.optString("payment_link");
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // A missing "unitactivity" or "user_units" key ends the parse here and
                            // leaves paymentlink unchanged.
                            Log.e("Error: ", "" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                try {
                    // getdetails never shows the spinner, so it is dismissed only if something
                    // else is showing it. It is nulled either way.
                    if (mBar.isShowing())
                        mBar.dismiss();
                } catch (Exception e) {
                } finally {
                    mBar = null;
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", mSession.getuserid());
                params.put("version", versionname);
                params.put("code_type", "android");
                params.put("session_key", mSession.getsessionid());

                return params;
            }
        };

        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        mStringRequest.setRetryPolicy(policy);
        if (getActivity() != null)
            MyApplication.getInstance().getRequestQueue().add(mStringRequest);

    }

    /**
     * Packs the two preferences into a code: 0 neither, 1 email only, 2 SMS only, 3 both. Cloud
     * mode sends the code as an int through the token-then-PUT chain; otherwise it is sent as a
     * string form field to NotificationAuthority.php.
     */
    private void postNotificationData(final Boolean value, final Boolean smsvalue) {
        if (mSession.getCloudEC()) {
            int notify = 0;
            // Example: value=false and smsvalue=true fail the first inner test and match the
            // second, giving 2. Both false skip the block and leave 0.
            if (value || smsvalue) {
                if (value && !smsvalue) {
                    notify = 1;
                } else if (!value && smsvalue) {
                    notify = 2;
                } else {
                    notify = 3;
                }
            }

            getECToken(notify);

        } else {

            final String authority;
            // The same mapping as the cloud branch, kept as a string because it is sent as a form
            // field.
            if (value == false && smsvalue == false) {
                authority = "0";
            } else if (value == true && smsvalue == false) {
                authority = "1";
            } else if (value == false && smsvalue == true) {
                authority = "2";
            } else {
                authority = "3";
            }

            // Shown for the duration of the POST and dismissed by either callback.
            mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
            mBar.setCancelable(false);
            mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mBar.show();

            String mBaseUrl = null;

            if (mSession.getURL().contains("https")) {
                mBaseUrl = mSession.getURL() + "/" + "easycode/";
            } else {
                mBaseUrl = "https://" + mSession.getURL().replaceFirst("^http://", "") + "/" + "easycode/";
            }

            StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                    mBaseUrl + "NotificationAuthority.php",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                mBar.dismiss();
                            } catch (Exception e) {
                            } finally {
                                mBar = null;
                            }
                            try {
                                JSONObject jasonobject = new JSONObject(response);
                                Log.e("objects", "" + jasonobject);
                                if (jasonobject.has("flag")) {
                                    jasonobject.getInt("flag");
                                }
                            } catch (Exception e) {
                                Log.d("Error: ", e.getMessage());
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        mBar.dismiss();
                    } catch (Exception e) {
                    } finally {
                        mBar = null;
                    }

                    // An HTTP error with a body tells the user to log in again. A missing
                    // connection gives the no-internet toast, and other failures show nothing.
                    if (error.networkResponse != null
                            && error.networkResponse.data != null) {
                        VolleyError volleyError = new VolleyError(new String(
                                error.networkResponse.data));

                        try {
                            JSONObject jasonobject = new JSONObject(volleyError
                                    .getMessage());


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Toasts are wrapped because the fragment may be detached by the time the
                        // callback runs.
                        try {
                            Toast.makeText(getActivity(),
                                    "Failed to update settings.  Try logging out and back in again.",
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (error instanceof NoConnectionError) {
                        try {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.no_internet),
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.e("onError", e.getMessage());
                        }
                    }

                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", mSession.getuserid());
                    // The code computed above, "0" to "3", sent under this field name.
                    params.put("notification_medium", authority);
                    Log.e("paramsnotify", "" + params);
                    return params;
                }
            };

            // Same single-attempt, 50-second policy as in postData.
            RetryPolicy policy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            };
            mStringRequest.setRetryPolicy(policy);
            if (getActivity() != null) {
                MyApplication.getInstance().getRequestQueue().add(mStringRequest);
            }

        }
    }

    /**
     * Both teardown callbacks interrupt the watcher. A second interrupt of a finished thread has
     * no effect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(t!=null) {
            t.interrupt();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", "==+onDestroyView()");
        if(t!=null) {
            t.interrupt();
        }
    }

    /**
     * PUTs the notification code to the cloud user API. The enabled flag is false only for code 0,
     * so 0 gives ".../notificationsettings/false/0" and 3 gives ".../true/3". It relies on the
     * bearer token that getECToken stored just before.
     */
    private void updateSettingsCloud(int notify) {

        try {
            // When mBar is null or cannot be shown, the exception is ignored and the request goes
            // ahead without a spinner.
            mBar.show();

        } catch (Exception e) {

        }

        String buildString = "";

        if (notify == 0) {
            buildString = mSession.getURL() + "/v2/ecuser/notificationsettings/false/" + notify;
        } else {
            buildString = mSession.getURL() + "/v2/ecuser/notificationsettings/true/" + notify;
        }

        StringRequest mStringRequest = new StringRequest(Request.Method.PUT, buildString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Any successful response counts as saved; the body is not read.
                            Toast.makeText(getActivity(), "Settings Updated.", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                } catch (Exception e) {
                } finally {
                    mBar = null;
                }

                // The error toasts are chosen in order: an HTTP body, then no connection, then a
                // timeout. Other errors are silent.
                if (error.networkResponse != null
                        && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(
                            error.networkResponse.data));
                    try {
                        Toast.makeText(getActivity(),
                                "Failed to update settings.  Try logging out and back in again.",
                                Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    try {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof TimeoutError) {
                    try {
                        Toast.makeText(getActivity(),
                                "Timeout Connecting to server.",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read from the session when Volley builds the headers, after
                // getECToken has saved it.
                headers.put("Authorization", "Bearer " + mSession.getECToken());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }
        };

        // Volley's default policy with a 30-second timeout, 3 retries and backoff multiplier 1, so
        // each of up to four attempts waits 30 seconds.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        mStringRequest.setRetryPolicy(policy);
        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(mStringRequest);
        }

    }

    /**
     * Requests a client-credentials token with the user's encoded credentials. It stores the
     * access token, its lifetime and the time it was received, then calls updateSettingsCloud.
     * Every cloud notification change therefore fetches a new token first.
     */
    private void getECToken(final int notifystatus) {
        final String strURL = mSession.getURL() + "/v2/authtoken";

        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                strURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    mBar.dismiss();
                } catch (Exception e) {
                } finally {
                    mBar = null;
                }

                JSONObject jasonobject = null;
                try {
                    jasonobject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable body stops the chain: nothing is stored and the settings are
                    // not updated.
                    return;
                }
                mSession.setECToken(jasonobject.optString("access_token"));
                // optLong returns 0 when "expires_in" is absent, and optString above returns an
                // empty token when "access_token" is absent.
                long timeout = jasonobject.optLong("expires_in");
                mSession.setECTokenTimeOut(timeout);
                Date dateNow = new Date();
                long utcMiliseconds = dateNow.getTime();
                // Date.getTime gives milliseconds since the epoch, stored alongside the lifetime
                // so the token's age can be worked out later.
                mSession.setECTokenDateTime(utcMiliseconds);
                Log.d(getClass().getName(), "Token Returned");
                updateSettingsCloud(notifystatus);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    mBar.dismiss();
                } catch (Exception e) {
                } finally {
                    mBar = null;
                }

                if (error.networkResponse != null
                        && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(
                            error.networkResponse.data));
                    try {
                        Toast.makeText(getActivity(),
                                "Failed to update settings.  Try logging out and back in again.",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    try {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof TimeoutError) {
                    try {
                        Toast.makeText(getActivity(),
                                "Timeout Connecting to server.",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }) {

            // Sent as a form body. The email and password are taken from the session each time the
            // request is built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                params.put("ecuser_credentials", getUserCredentials(mSession.getemail(), mSession.getpassword()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The Basic credential is supplied by the application singleton through
                // getApiAccessString.
                params.put("Authorization", "Basic " + getApiAccessString());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }
        };

        // Same retry settings as updateSettingsCloud: four attempts of 30 seconds at most.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        mStringRequest.setRetryPolicy(policy);

        if (getActivity() != null) {
            MyApplication.getInstance().getRequestQueue().add(mStringRequest);
        }


    }

    private String getApiAccessString() {
        String apiaccess = MyApplication.getInstance().getApiAccessString();
        return apiaccess;
    }

    private String getUserCredentials(String email, String password) {

        String userid = "";

        Charset utf8 = Charset.forName("UTF-8");

        String emailandpass = "ecslc" + ":" + email + ":" + password;

        userid = Base64.encodeToString(emailandpass.getBytes(utf8), Base64.DEFAULT);

        return userid;

    }
}
