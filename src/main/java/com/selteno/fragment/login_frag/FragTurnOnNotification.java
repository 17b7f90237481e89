/*
 * Asks the user whether to receive notifications and records the answer in AppSession and on the
 * server before moving on. Back goes to screen 0. Notify Me and No Thank You store yes or no for
 * both notification and text-message status, then postNotificationData posts the choice to
 * NotificationAuthority.php under the stored endpoint. A flag of 1, or any error reply with a
 * body, opens screen 10; a lost connection shows a toast and keeps the user here.
 */
package com.selteno.fragment.login_frag;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragTurnOnNotification extends Fragment implements View.OnClickListener {

	private TextView TVback;
	private ImageView IVback;
	private ProgressDialog mBar;
	private Button BTnothankyou, BTnotifyme;
	private AppSession msession;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.turn_on_notification, container, false);

		// The session is read before any click and supplies the endpoint URL and user id for the
		// post.
		msession = AppSession.getInstance(getActivity());
		this.int_find_view_by_ID(view);
		this.setonclicklistenermethod();
		return view;
	}

	private void int_find_view_by_ID(View view) {

		TVback = view.findViewById(R.id.TVback);

		TextView TVtitle = view.findViewById(R.id.TVtitle);
		TextView TVmessage = view.findViewById(R.id.TVmessage);

		Typeface typeNormal = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
		TVback.setTypeface(typeNormal);

		Typeface typeBold = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
		TVtitle.setTypeface(typeBold);

		Typeface typeLight = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
		TVmessage.setTypeface(typeLight);

		IVback = view.findViewById(R.id.IVback);
		BTnothankyou = view.findViewById(R.id.BTnothankyou);
		BTnotifyme = view.findViewById(R.id.BTnotifyme);
	}

	private void setonclicklistenermethod() {
		IVback.setOnClickListener(this);
		BTnothankyou.setOnClickListener(this);
		BTnotifyme.setOnClickListener(this);
		TVback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.IVback:
			case R.id.TVback:
				((MainActivity) getActivity()).displayScreen(0,null);
				break;

			case R.id.BTnotifyme:
				// Check if the smartphone's has internet connectivity
				boolean isConnected1 = Internet.getInstance().internetConnectivity(getActivity());
				if (isConnected1) {
					// Local status is saved before the post, so it stays yes even if the request
					// fails.
					msession.setnotificationstatus("yes");
					msession.settextmessagestatus("yes");
					postNotificationData(true);
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.BTnothankyou:
				// Check if the smartphone's has internet connectivity
				boolean isConnected2 = Internet.getInstance().internetConnectivity(getActivity());
				if (isConnected2) {
					msession.setnotificationstatus("no");
					msession.settextmessagestatus("no");
					postNotificationData(false);
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
		}
	}

	/**
	 * bChoice sets the notification_medium that is sent: true posts 3 and false posts 0. The
	 * spinner cannot be cancelled until a callback dismisses it and clears mBar.
	 */
	private void postNotificationData(Boolean bChoice) {
		// DISPLAY PROGRESS DIALOG BAR AND DISMISS WHEN RESPONSE IS GENERATED
		mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
		mBar.setCancelable(false);
		mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mBar.show();
		String serverURL;
		String url_Check;
		url_Check=msession.getURL();
		if(url_Check.contains("https")){
			serverURL = msession.getURL() +"/easycode/";
		}else{
			serverURL = "https://" + url_Check.replaceFirst("^http://", "") +"/easycode/";
		}
		StringRequest postrequest = new StringRequest(Request.Method.POST,
				serverURL + "NotificationAuthority.php",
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
							JSONObject objects = new JSONObject(response);
							Log.e("objects", objects + "");
							if (objects.has("flag")) {
								// Only flag 1 advances; any other flag, or a body that is not
								// JSON, leaves the dialog closed and the screen unchanged.
								if (objects.getInt("flag") == 1) {
									((MainActivity) getActivity()).displayScreen(10,null);
								}
							}
						} catch (Exception e) {
							if (e.getMessage() != null) {
								Log.d("Error: ", e.getMessage());
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							mBar.dismiss();
						} catch (Exception e) {
						} finally {
							mBar = null;
						}
						// An error status with a body still advances to screen 10, so a server
						// rejection does not block the flow.
						if (error.networkResponse != null && error.networkResponse.data != null) {
							VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
							JSONObject object;
							try {
								object = new JSONObject(volleyError.getMessage());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (getActivity() != null) {
								((MainActivity) getActivity()).displayScreen(10,null);
							}
						} else if (error instanceof NoConnectionError) {
							if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
						}
					}
				}) {

			//  GENERATE PARAMETER TO SEND TO SERVER
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// user_id comes from the session and is read at send time.
				params.put("user_id", msession.getuserid());
				if (bChoice) {
					params.put("notification_medium", "3");
				} else {
					params.put("notification_medium", "0");
				}
				Log.e("paramsnotify", params + "");
				return params;
			}
		};
		RetryPolicy loginpolicy = new RetryPolicy() {

			@Override
			public int getCurrentTimeout() {
				// Each attempt waits up to 50 seconds; retry rethrows, so only one attempt is
				// made.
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
		postrequest.setRetryPolicy(loginpolicy);
		// The request is dropped silently if the fragment has detached.
		if (getActivity() != null) {
			MyApplication.getInstance().getRequestQueue().add(postrequest);
		}
	}

}
