/*
 * Lists one user's activities at a single site, fetched from singleSite_userActivity.php with the
 * site_id argument, and opens the detail screen for a tapped row. onCreateView configures the
 * host's title bar and starts a thread that sleeps for the session's interval and calls postlogout
 * on the UI thread whenever getAutoLogout is true. It then sends the list request when online. The
 * response fills the adapter, switches between the list and the no-activity text, and may store a
 * new interval in the session. postlogout posts to logout.php; on flag 1 it clears the session,
 * stops the beacon, clears the back stack and starts MainActivity.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.adapter.MyActivityListAdapter;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragBottomSingleActivity extends Fragment implements View.OnClickListener{

	// UI references.
	private ListView lvactivity;
	private TextView TVnoActivity;
	private MyActivityListAdapter mAdapter;
	private ProgressDialog mBar;
	private String versionname = "";
	private AppSession msession;
	private ArrayList<JSONObject> mListLocation;
	private Thread t;
	/**
	 * Taken from the "site_id" argument and sent with the list request; stays empty when the
	 * argument is absent.
	 */
	private String site_id="";

	public static FragBottomSingleActivity newInstance() {
		return new FragBottomSingleActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_bottom_activity, container, false);
		
		msession = AppSession.getInstance(getActivity());
		
		((Bottommainactivity) getActivity()).TVtitle
		.setText(R.string.strActivity);
		((Bottommainactivity) getActivity()).IVback.setVisibility(View.GONE);
		((Bottommainactivity) getActivity()).TVback.setVisibility(View.GONE);
		((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
		((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
		((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.VISIBLE);
		
		// periodically checks the session and triggers auto logout
		t = new Thread() {

			@Override
			public void run() {
				try {
					// The loop ends on interrupt: a flag set between sleeps is seen here, and an
					// interrupt during a sleep throws InterruptedException.
					while (!isInterrupted()) {
						// The interval is read from the session on every pass, so a value stored
						// by the list response applies from the next sleep.
						Thread.sleep(Integer.parseInt(msession.gettime()));
						Activity activity = getActivity();
						if(activity==null)
							return;
						if (msession.getAutoLogout()) {
							// The posted Runnable does not stop this thread, so while
							// getAutoLogout stays true, every tick starts another postlogout until
							// the thread is interrupted.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Skipped if the fragment was detached between posting and
									// running.
									if (getActivity() != null)
										postlogout();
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
			versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// site_id is read before the request is sent, so getParams can include it.
		Bundle bundle=getArguments();
		if(bundle!=null){
			if(bundle.containsKey("site_id")){
				site_id=bundle.getString("site_id");
			}	
		}
 
		int_find_view_by_ID(view);
		
		mAdapter = new MyActivityListAdapter(getActivity(),new ArrayList<JSONObject>());
		lvactivity.setAdapter(mAdapter);
		
		//check Intenet Conncetivity
		if(Internet.getInstance().internetConnectivity(getActivity())){
			getmyactivitylist();
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
	
		return view;
	}
	

	//get ID's for View and intial  add Listener 
	private void int_find_view_by_ID(View view){
		lvactivity = (ListView) view.findViewById(R.id.lvactivity);
		TVnoActivity=(TextView)view.findViewById(R.id.TVnoActivity);
		// A tap first stops the auto-logout poller. It then hands the row's JSON to the host as a
		// string under "data", the key FragBottomEventsDetail parses into bundleobj.
		lvactivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(t!=null){
					t.interrupt();
				}
				
				JSONObject object = mAdapter.dataList.get(position);
				
				Bundle bundle = new Bundle();
				bundle.putString("data", object.toString());
				
				((Bottommainactivity) getActivity()).displayScreen(1, bundle);
				
			}
		});
	}
	
	//get activity list of the site
	private void getmyactivitylist() {
		
		// The spinner is not cancelable, so it blocks the screen until one of the listeners
		// dismisses it.
		mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
		mBar.setCancelable(false);
		mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mBar.show();
		
		String url = "https://"+msession.getURL().replaceFirst("^http://", "")+"/easycode/";
		if (msession.getURL().contains("https")) {
			url = msession.getURL() + "/easycode/";
		}
		
		StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
				url + "singleSite_userActivity.php",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String string) {

						try{
							mBar.dismiss();
						} catch (Exception e) {} finally {
							mBar = null;
						}
						
						mListLocation = new ArrayList<JSONObject>();
						
						try {
							JSONObject response = new JSONObject(string);
							
							Log.e("activityresponsesingle=", ""+response);
							
							JSONArray array = response.getJSONArray("userActivity");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonobject = array.getJSONObject(i);
								mListLocation.add(jsonobject);
							}
							
							// The adapter is updated before visibility is chosen; an empty
							// userActivity array shows TVnoActivity and hides the list.
							mAdapter.updateList(mListLocation);
							
							if (mListLocation.size() > 0) {
								TVnoActivity.setVisibility(View.GONE);
								lvactivity.setVisibility(View.VISIBLE);
							} else {
								TVnoActivity.setVisibility(View.VISIBLE);
								lvactivity.setVisibility(View.GONE);
							}

							// A missing config_array throws into the catch after the list is
							// already shown. A non-empty one stores "1140000" as the session
							// interval, once per element, and an empty one leaves the interval
							// unchanged.
							JSONArray jsonarray = response.getJSONArray("config_array");
							for (int i = 0; i < jsonarray.length(); i++) {
								jsonarray.getJSONObject(i);
								msession.settime("1140000");
							}

							Log.e("gettimeactivity", "====" + msession.gettime());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

						arg0.printStackTrace();
						
						// The spinner is cleared on failure too; a failed list request gets no
						// retry and no message.
						try {
							mBar.dismiss();
						} catch (Exception e) {
						} finally {
							mBar = null;
						}
						
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley builds this when the body is sent, so user_id and session_key are read
				// from the session at that moment.
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", msession.getuserid());
				map.put("version", versionname);
				map.put("code_type", "android");
				map.put("session_key", msession.getsessionid());
				map.put("site_id",site_id);
				Log.e("paramactivitysingle", ""+map.keySet());
				return map;
			}
		};

		int socketTimeout = 50000;
		// Each attempt waits up to 50 seconds, and retry rethrows, so any timeout or error reaches
		// the error listener after one try.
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

		// The request is queued only while the fragment is attached; otherwise the spinner shown
		// above is left for onDestroy to dismiss.
		if(getActivity()!=null)
			MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);

	}
	
	@Override
	public void onClick(View v) {
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the poller; the catch swallows anything interrupt throws.
		if (t != null) {
			try {
				t.interrupt();
			} catch (Exception e) {
			}
		}
		
		// mBar can already be null after a response; isShowing then throws and the catch skips the
		// dismiss. mBar is set to null either way.
		try {
			if(mBar.isShowing()){
				mBar.dismiss();
			}
		} catch (Exception e) {
		} finally {
			mBar = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("onDestroyView", "==+onDestroyView()");
		// Stops the poller as soon as the view is torn down, before onDestroy runs.
		if (t != null) {
			t.interrupt();
		}
	}
	
	// postlogout
	private void postlogout() {
		// Sends the logout request behind a blocking spinner; the session is cleared only when the
		// server answers with flag 1.
		Log.e("BottomSA","calling postlogout");
		mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
		mBar.setCancelable(false);
		mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mBar.show();
		String url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
		if (msession.getURL().contains("https")) {
			url = msession.getURL() + "/easycode/";
		}
		StringRequest jsonObjectRequest = new StringRequest(
				Request.Method.POST, url + "logout.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg) {
						try {
							mBar.dismiss();
						} catch (Exception e) {
						} finally {
							mBar = null;
						}
						try {
							JSONObject jsonObject = new JSONObject(arg);
							Log.e("objects", "" + jsonObject);
							// A missing flag, or any value other than 1, leaves the login in
							// place, with the spinner already dismissed.
							if (jsonObject.has("flag")) {
								if (jsonObject.getInt("flag") == 1) {

									// The host is finished after MainActivity is started, so
									// pressing back does not return to this screen.
									msession.setlogin("");
									msession.setuserid("");

									((Bottommainactivity) getActivity()).stopBeacon();
									((Bottommainactivity) getActivity()).clearBackStack();

									Intent intent = new Intent(
											getActivity(), MainActivity.class);
									startActivity(intent);
									getActivity().finish();

								}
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
						// With no response body, a NoConnectionError shows the no-internet toast
						// if the fragment is still attached; other errors only clear the spinner.
						if (error.networkResponse != null && error.networkResponse.data != null) {
							VolleyError volley_error = new VolleyError(
									new String(error.networkResponse.data));
							try {
								new JSONObject(volley_error.getMessage());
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
				Map<String, String> param = new HashMap<String, String>();
				param.put("user_id", msession.getuserid());
				param.put("version", versionname);
				param.put("code_type", "android");
				param.put("session_key", msession.getsessionid());
				Log.e("paramlogoutsuccess", "" + param.keySet());
				return param;
			}
		};

		int socketTimeout = 50000;
		// The same single-attempt, 50-second policy as the list request.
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
		if(getActivity()!=null)
			MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);

	}
}
