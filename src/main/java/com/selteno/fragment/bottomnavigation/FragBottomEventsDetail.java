/*
 * Shows one site's activity for a single day: a title, date, address and logo, plus a list of
 * entries fetched by a POST to userOnedayActivityEvents.php. onCreateView sets up the host's title
 * bar and starts a thread that polls the session's auto-logout flag. It then parses the "data"
 * argument into bundleobj and, when online and getCloudEC is false, sends the request built from
 * bundleobj and the session. The response fills the header views and hands the entry objects to
 * the list adapter. onDestroyView and onDestroy interrupt the polling thread so it stops sleeping
 * and exits.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.adapter.MyAcitvityListAdapterDetailNew;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragBottomEventsDetail extends Fragment implements
        View.OnClickListener {

	// UI references.
	private TextView TVactivitytitle, TVactivityaddress, TVactivitydate;
	private ListView lvactivitydetail;
	private ImageView IVactivitylogo;
	private MyAcitvityListAdapterDetailNew mAdapter;
	private ProgressDialog mBar;
	/**
	 * App version name, read in onCreateView and sent as the "version" request parameter; it stays
	 * empty if the package lookup fails.
	 */
	private String versionname = "";
	private AppSession msession;
	private ArrayList<JSONObject> mListLocation;
	private Thread t;
	/**
	 * Set on the UI thread when auto logout fires; the polling loop and the posted Runnable both
	 * check it, so postlogout on the host is called at most once.
	 */
	private Boolean loggedout = false;
	/**
	 * Parsed from the "data" argument; getParams reads activity_date and site_id from it, so a
	 * request needs this to be non-null.
	 */
	private JSONObject bundleobj;

	public static FragBottomEventsDetail newInstance() {
		return new FragBottomEventsDetail();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_bottom_activitydetail,
				container, false);

		msession = AppSession.getInstance(getActivity());

		((Bottommainactivity) getActivity()).TVtitle
				.setText(R.string.Activity_Details);
		((Bottommainactivity) getActivity()).IVback.setVisibility(View.VISIBLE);
		((Bottommainactivity) getActivity()).TVback.setVisibility(View.VISIBLE);
		((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
		((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
		((Bottommainactivity) getActivity()).TVlogout
				.setVisibility(View.VISIBLE);

		mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
		mBar.setCancelable(false);
		mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// periodically checks the session and triggers auto logout
		t = new Thread() {

			@Override
			public void run() {
				try {
					// Each pass sleeps for the session's gettime value in milliseconds, read again
					// on every pass, and returns if the fragment is detached; when getAutoLogout
					// is true it posts the logout to the UI thread.
					while (!loggedout) {
						Thread.sleep(Integer.parseInt(msession.gettime()));
						Activity activity = getActivity();
						if (activity == null)
							return;
						if (msession.getAutoLogout()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Checked again on the UI thread because the fragment may have
									// been detached, or logout already triggered, between posting
									// and running.
									if (loggedout || getActivity() == null)
										return;
									try {
										// Interrupting the poller ends its sleep with
										// InterruptedException, so it exits instead of waking for
										// another pass.
										t.interrupt();
										Log.d("FBottomActDet", "t interrupted");
									} catch (Exception ee) {
									}
									loggedout = true;
									Log.e("FBottomEventsDet",
											"calling MainActivity postlogout");
									((Bottommainactivity) getActivity())
											.postlogout();
								}
							});
						}
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		t.start();

		try {
			versionname = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		int_find_view_by_ID(view);

		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("data")) {
				try {
					// A malformed "data" string is only logged, which leaves bundleobj null.
					bundleobj = new JSONObject(bundle.getString("data"));
				} catch (JSONException e) {
					Log.d("onCreateView", "Error: " + e.getMessage());
				}
			}
		}

		mAdapter = new MyAcitvityListAdapterDetailNew(getActivity(),
				new ArrayList<JSONObject>());
		lvactivitydetail.setAdapter(mAdapter);

		// check Intenet Connectivity
		if (Internet.getInstance().internetConnectivity(getActivity())) {
			// When getCloudEC is true no request is sent, and the views keep their layout
			// defaults.
			if (!msession.getCloudEC()) {
				getmyactivitylistdetail();
			}
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		}

		return view;
	}

	// get ID's for View and set fonts
	private void int_find_view_by_ID(View view) {
		// Binds the header views, list and logo and loads the Lato fonts from assets: Regular for
		// the address and date, Black for the title.
		TVactivitytitle = (TextView) view.findViewById(R.id.TVactivitytitle);
		TVactivityaddress = (TextView) view
				.findViewById(R.id.TVactivityaddress);
		TVactivitydate = (TextView) view.findViewById(R.id.TVactivitydate);

		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"Lato-Regular.ttf");
		TVactivityaddress.setTypeface(typeface);
		TVactivitydate.setTypeface(typeface);

		Typeface typeface_black = Typeface.createFromAsset(getActivity()
				.getAssets(), "Lato-Black.ttf");
		TVactivitytitle.setTypeface(typeface_black);

		lvactivitydetail = (ListView) view.findViewById(R.id.lvactivitydetail);

		IVactivitylogo = (ImageView) view.findViewById(R.id.IVactivitylogo);

	}

	// get one-day activity details of a site
	private void getmyactivitylistdetail() {

		// The spinner stays up until the response or error listener dismisses it.
		mBar.show();

		String url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
		if (msession.getURL().contains("https")) {
			url = msession.getURL() + "/easycode/";
		}

		StringRequest jsonObjectRequest = new StringRequest(
				Request.Method.POST, url + "userOnedayActivityEvents.php",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String string) {

						try {
							// Any exception from dismiss is swallowed, and mBar is cleared either
							// way.
							mBar.dismiss();
						} catch (Exception e) {
						} finally {
							mBar = null;
						}

						mListLocation = new ArrayList<JSONObject>();

						try {
							JSONObject response = new JSONObject(string);

							JSONObject object = response
									.getJSONObject("useractivity");

							Log.e("eventsdetailresponse=", "" + object);

							// Missing parts become empty strings through optString, so the joined
							// text still contains its " , " separators.
							String address = object
									.optString("street_address")
									+ " , "
									+ object.optString("city")
									+ " , "
									+ object.optString("state")
									+ " , "
									+ object.optString("zip");

							TVactivitytitle.setText(object
									.optString("site_name"));
							String dateandmonth = object
									.optString("day");
							// "MMMM yyyy dd" shown as month, day, year
							String[]dateandmonth1=dateMonthConversion(dateandmonth).split(" ");
							// The tokens are month name, year and day, so indices 0, 2, 1 give
							// month day year. If the day fails to parse, the string is empty and
							// the split yields one element. Indexing then throws, and the outer
							// catch logs it before the address, logo and list are set.
							TVactivitydate.setText(dateandmonth1[0]+" "+dateandmonth1[2]+" "+dateandmonth1[1]);

							TVactivityaddress.setText(address);

							String logourl = object.optString("site_logo");
							// Only spaces are escaped before loading; if the load fails, Picasso
							// shows the app icon instead.
							logourl = logourl.replaceAll(" ", "%20");

							Picasso.with(getActivity())
									.load(logourl)
									.error(R.mipmap.appiconnew)
									.into(IVactivitylogo);

							JSONArray array = object
									.getJSONArray("onedayactivity");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonobject = array.getJSONObject(i);
								mListLocation.add(jsonobject);
							}

							// The adapter receives a fresh list on each response, because
							// mListLocation is replaced above.
							mAdapter.updateList(mListLocation);

						} catch (Exception e) {
							Log.d("getmyactivitylistdetail",
									"Error: " + e.getMessage());
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

						arg0.printStackTrace();

						mBar.dismiss();

					}
				}) {

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> map = new HashMap<String, String>();

				map.put("user_id", msession.getuserid());
				// getParams runs when Volley builds the request body, after
				// getmyactivitylistdetail has returned; activity_date and site_id come from the
				// item passed in "data".
				map.put("activity_date", bundleobj.optString("activity_date"));
				map.put("site_id", bundleobj.optString("site_id"));
				map.put("version", versionname);
				map.put("code_type", "android");
				map.put("session_key", msession.getsessionid());
				Log.e("activitydetailparams", "" + map.keySet());
				return map;
			}
		};

		int socketTimeout = 50000;
		// Each attempt waits up to 50 seconds, and retry rethrows, so a timeout or failure goes
		// straight to the error listener after one try.
		RetryPolicy policy = new RetryPolicy() {

			@Override
			public int getCurrentTimeout() {
				return socketTimeout;
			}

			@Override
			public int getCurrentRetryCount() {
				return socketTimeout;
			}

			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
		};
		jsonObjectRequest.setRetryPolicy(policy);

		// The request is queued on the app-wide Volley queue only while the fragment is attached.
		if(getActivity()!=null)
			MyApplication.getInstance().getRequestQueue()
				.add(jsonObjectRequest);

	}

	/**
	 * Reformats a "yyyy-MM-dd" string as "MMMM yyyy dd", with the month name in the default
	 * locale; returns an empty string when parsing fails.
	 */
	private String dateMonthConversion(String date) {
		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat outputFormat = new SimpleDateFormat("MMMM yyyy dd");
		String requiredOutput = "";
		Date inputText = null;

		try {
			inputText = inputFormat.parse(date);
			requiredOutput = outputFormat.format(inputText);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return requiredOutput;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        
		// mBar is null after a successful response, so this call can throw; the catch covers that.
		try {
			mBar.dismiss();
		} catch (Exception e) {
		} 
		
		// The thread may already have been interrupted by onDestroyView; interrupting it a second
		// time changes nothing.
		if (t != null) {
			t.interrupt();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("onDestroyView", "==+onDestroyView()");
		// Stops the auto-logout poller when the view is torn down, since each new view creation
		// starts a new thread.
		if (t != null) {
			t.interrupt();
		}
	}

}
