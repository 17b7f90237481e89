/*
 * Lets a user enter a facility site key, look up that facility's endpoints and move on to the next
 * login screen. Typing changes how the Next button looks. Tapping Next with at least ten
 * characters hides the keyboard, checks connectivity and sends a GET for the key's endpoints. The
 * lookup response is stored in AppSession. If ECAPIEndpoint equals SLSyncAPIEndpoint, the user
 * goes straight to screen 2; otherwise postData checks the key against the stored endpoint and
 * opens screen 2 only if it is accepted. The progress dialog in mBar is shared by postData and
 * both of its callbacks.
 */
package com.selteno.fragment.login_frag;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.selteno.utils.CustomRequest;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;
import com.selteno.utils.HostSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragSiteKey extends Fragment implements View.OnClickListener {

	private TextView TVback, TVfacilitysitekey, TVenteryourtendigit;
	private ProgressDialog mBar;
	private Button BTnext;
	private ImageView IVback;
	private EditText Etenterkey;
	private AppSession msession;
	private RelativeLayout RLmessage, RLerrormessage;
	/**
	 * Sent as the version parameter in postData; it stays empty if the package lookup in
	 * onCreateView fails.
	 */
	private String versionname = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sitekey, container, false);

		// Views must be bound before listeners are set and before the watcher below touches
		// Etenterkey, BTnext and RLerrormessage.
		this.int_find_view_by_ID(view);
		this.setonclicklistenermethod();

		// The session holds the endpoint URL and cloud flag that the lookup writes and postData
		// reads.
		msession = AppSession.getInstance(getActivity());

		try {
			versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Etenterkey.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Ten characters is the same threshold onClick checks, so the valid icon appears
			// exactly when Next will act. For example, 9 characters greys the button and a tap
			// does nothing. Dropping below ten also hides the error area.
			public void afterTextChanged(Editable s) {
				if (s.length() >= 10) {
					Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.valid, 0);
					BTnext.setBackgroundResource(R.drawable.buttonbackground);
					BTnext.setTextColor(Color.parseColor("#000000"));

				} else {
					Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
					BTnext.setTextColor(Color.parseColor("#868789"));
					RLerrormessage.setVisibility(View.INVISIBLE);
				}
			}
		});
		return view;
	}

	private void int_find_view_by_ID(View view) {

		TVback = view.findViewById(R.id.TVback);
		TVfacilitysitekey = view.findViewById(R.id.TVfacilitysitekey);
		TVenteryourtendigit = view.findViewById(R.id.TVenteryourtendigit);
		TextView TVsitekey = view.findViewById(R.id.TVsitekey);
		TextView TVattemptmessage = view.findViewById(R.id.TVattemptmessage);
		TextView TVerrormessage = view.findViewById(R.id.TVerrormessage);
		RLmessage = view.findViewById(R.id.RLmessage);
		// Both message areas start hidden; postData shows RLmessage only when the server rejects
		// the key.
		RLmessage.setVisibility(View.GONE);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
		TVback.setTypeface(tf);
		TVenteryourtendigit.setTypeface(tf);
		TVerrormessage.setTypeface(tf);
		TVattemptmessage.setTypeface(tf);

		Typeface tf1 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
		TVfacilitysitekey.setTypeface(tf1);

		Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
		TVsitekey.setTypeface(tf2);

		IVback = view.findViewById(R.id.IVback);
		Etenterkey = view.findViewById(R.id.Etenterkey);
		BTnext = view.findViewById(R.id.BTnext);

		RLerrormessage = view.findViewById(R.id.RLerrormessage);
		RLerrormessage.setVisibility(View.GONE);

	}

	private void setonclicklistenermethod() {
		IVback.setOnClickListener(this);
		TVback.setOnClickListener(this);
		BTnext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.IVback:
			case R.id.TVback:
				((MainActivity) this.getActivity()).popBackStack();
				break;
			case R.id.BTnext:
				// Shorter input is ignored without feedback; the grey button set by the watcher is
				// the only cue.
				if (Etenterkey.getText().toString().length() >= 10) {
					// HIDE THE SOFT KEYBOARD
					InputMethodManager inputManager = (InputMethodManager) getActivity().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hiding is skipped when nothing has focus, because the window token comes
					// from the focused view.
					if (getActivity().getCurrentFocus() != null && inputManager != null && inputManager.isAcceptingText()) {
						inputManager.hideSoftInputFromWindow(
								getActivity().getCurrentFocus().getWindowToken(), 0);
					}

					// Check if the smartphone's has internet connectivity
					boolean isConnected = Internet.getInstance().internetConnectivity(getActivity());
					// Without connectivity no request is built, and only a short toast is shown.
					if (isConnected) {
						// Look up the facility's endpoints for the site key
                        try {
							// The typed key is appended as the last path segment. For example, key
							// 1234567890 requests /v2/sites/getendpoints/1234567890 on the
							// configured host.
							CustomRequest jsObjRequestSitekey = new CustomRequest(Request.Method.GET,
									"https://" + HostSettings.host("api.sitecontrol.example") + "/v2/sites/getendpoints/" + Etenterkey.getText().toString(), null,
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
                                            // The callback can arrive after the fragment has
                                            // detached; returning early avoids using a null
                                            // activity for the session and navigation.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            Log.d("FragSiteKey ", "Endpoints returned");
                                            // ECAPIEndpoint is saved before branching because
                                            // postData builds its URL from it.
                                            msession.setURL(response.optString("ECAPIEndpoint"));

                                            Log.e("FragSiteKey ", "SLCSystemID: " + response.optString("SLCSystemID"));
                                            Log.e("FragSiteKey ", "ECAPIEndpoint: " + response.optString("ECAPIEndpoint"));
                                            Log.e("FragSiteKey ", "SLSyncAPIEndpoint: " + response.optString("SLSyncAPIEndpoint"));
                                            // Equal endpoints mark a cloud facility, so the typed
                                            // key goes to screen 2 without the site_key.php check.
                                            // Differing endpoints require that check first.
                                            if (response.optString("ECAPIEndpoint").equals (response.optString("SLSyncAPIEndpoint"))) {

                                                // This facility uses Easy Code Cloud
                                                msession.setCloudEC(true);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("sitekey", Etenterkey.getText().toString());
                                                ((MainActivity) getActivity()).displayScreen(2, bundle);
                                            }
                                            else {
                                                msession.setCloudEC(false);
                                                // Post sitekey on API
                                                postData();
                                            }
										}
									},
									new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											Log.e("Login ", "Login find endpoints error = " + error.toString());
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), "Cannot find endpoints.  Please check your connection.", Toast.LENGTH_LONG).show();
                                            }
										}
									}
							);
							// The access string is attached before queuing so it travels with this
							// lookup.
							jsObjRequestSitekey.setAccessString(getApiAccessString());
							RetryPolicy policy2 = new RetryPolicy() {
								// retry() rethrows, so a timed-out lookup fails once instead of repeating.

								@Override
								public int getCurrentTimeout() {
									// Volley reads this in milliseconds, so each attempt may wait
									// 50 seconds.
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
							jsObjRequestSitekey.setRetryPolicy(policy2);
							// The request is queued only while the fragment is attached; otherwise
							// the lookup is dropped silently.
							if (getActivity() != null) {
								MyApplication.getInstance().getRequestQueue().add(jsObjRequestSitekey);
							}
						} catch (Exception e) {
                            // This catches failures while building or queuing the request, not
                            // network errors, which arrive in the error listener.
                            Log.e("FragSiteKey ", "Verify SiteKey Error = " + e.toString());
                            Toast.makeText(getActivity(), "Cannot find endpoints.", Toast.LENGTH_LONG).show();
                        }
					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	// POST SITEKEY ON API
	private void postData() {
		// DISPLAY PROGRESS DIALOG BAR AND DISMISS WHEN RESPONSE IS GENERATED
		if (mBar != null) {
			// Closing any earlier dialog before replacing the reference stops a second Next tap
			// from leaving an orphaned spinner on screen.
			mBar.dismiss();
		}
		mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
		// The dialog cannot be cancelled, so the user waits for one of the two callbacks, each of
		// which dismisses it and clears mBar.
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
				serverURL + "site_key.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Dismissal errors are ignored and mBar is always cleared, so a later
							// postData starts fresh.
							mBar.dismiss();
						} catch (Exception e) {
						} finally {
							mBar = null;
						}
						try {
							JSONObject object = new JSONObject(response);
                            Log.e("objects", object + "");
							// A response with no flag, or with a flag other than 0 or 1, leaves
							// the screen unchanged.
							if (object.has("flag")) {
								// Flag 0 means the key was rejected: the message area is shown,
								// the title is swapped and the button is greyed. The typed text is
								// left in place so the user can edit it.
								if (object.getInt("flag") == 0) {
									RLerrormessage.setVisibility(View.GONE);
									RLmessage.setVisibility(View.VISIBLE);
									TVenteryourtendigit.setVisibility(View.GONE);
									TVfacilitysitekey.setText(R.string.strInvalidFacility);

									Etenterkey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
									BTnext.setTextColor(Color.parseColor("#868789"));

								} else if (object.getInt("flag") == 1) {
									RLmessage.setVisibility(View.GONE);
									TVfacilitysitekey.setText(getResources().getText(R.string.FacilitySiteKey));
									TVenteryourtendigit.setVisibility(View.VISIBLE);
									// Input is re-enabled and the title reset in case an earlier
									// rejection changed them.
									Etenterkey.setClickable(true);
									BTnext.setClickable(true);
									Etenterkey.setEnabled(true);
									RLerrormessage.setVisibility(View.INVISIBLE);
									// Navigation uses the server's site_key rather than the typed
									// text; if user_data is missing, the exception is only logged.
									String sitekey = object.getJSONObject("user_data").getString("site_key");
									Bundle bundle = new Bundle();
									bundle.putString("sitekey", sitekey);
									((MainActivity) getActivity()).displayScreen(2, bundle);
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
						// A response body means the server replied with an error status; the user
						// gets the same toast as a failed lookup.
						if (error.networkResponse != null && error.networkResponse.data != null) {
							VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
							JSONObject object;
							try {
								object = new JSONObject(volleyError.getMessage());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "Cannot find endpoints.  Please check your connection.", Toast.LENGTH_LONG).show();
							}
						} else if (error instanceof NoConnectionError) {
							// A lost connection gets the no-internet toast; any other error
							// without a body, such as a timeout, only closes the dialog.
							if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
						}
					}
				}) {

			//  GENERATE PARAMETER TO SEND TO SERVER
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();

				// This is read when Volley sends the request, so the field's text at that moment
				// is what gets posted.
				params.put("site_key", Etenterkey.getText().toString());
				params.put("version", versionname);
				params.put("code_type", "android");
				return params;
			}

		};
		// Same 50-second, single-attempt policy as the endpoint lookup.
		RetryPolicy sitekeyPolicy = new RetryPolicy() {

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
		postrequest.setRetryPolicy(sitekeyPolicy);
		if (getActivity() != null) {
			MyApplication.getInstance().getRequestQueue().add(postrequest);
		}
	}

    private String getApiAccessString() {
        return MyApplication.getInstance().getApiAccessString();
    }
}
