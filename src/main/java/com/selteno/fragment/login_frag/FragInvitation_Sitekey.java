/*
 * Runs the two-step sign-up check for a site key or invitation code. The two input fields are kept
 * mutually exclusive: each one's TextWatcher clears the other once its own text is long enough,
 * and restyles the sign-up button. Pressing sign-up first sends a GET request that looks up
 * endpoints for the typed site key and stores the returned API endpoint in AppSession. Only after
 * that succeeds does postData() POST both codes to that endpoint. The "flag" and "type" fields of
 * the JSON reply then pick which screen MainActivity shows next.
 */
package com.selteno.fragment.login_frag;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.selteno.utils.MyApplication;
import com.selteno.utils.HostSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragInvitation_Sitekey extends Fragment implements View.OnClickListener {
	private TextView TVback, TVmessage;
	private EditText Etinvitationcode, Etsitekey;
	private Button BTsignup;
	private ImageView IVback;
	/**
	 * Spinner shown while the POST in postData() is in flight; both of its listeners dismiss it
	 * and set this field back to null.
	 */
	private ProgressDialog mBar;
	/**
	 * Session singleton; it carries the endpoint URL from the lookup response into postData() and
	 * saves the site key on success.
	 */
	private AppSession msession;

	public FragInvitation_Sitekey() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_invitation_sitekey,
				container, false);

		/**
		 * Find view resource
		 */
		int_find_view_by_ID(rootView);
		/**
		 * Set OnClickListener
		 */
		setonclicklistenermethod();
		msession = AppSession.getInstance(getActivity());

		// Site key watcher: a key of 10 or more characters wins over any invitation code.
		Etsitekey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the invitation code fires that field's own watcher with length 0. That
				// watcher falls into its else branch, sees this field at 10 or more characters and
				// keeps the button styling. For example, typing a 10th character leaves the site
				// key marked valid and the button on buttonbackground.
				if (s.length() >= 10) {
					Etinvitationcode.setText("");
					Etinvitationcode.setCompoundDrawablesWithIntrinsicBounds(0,
							0, 0, 0);
					Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.mipmap.valid, 0);
					BTsignup.setBackgroundResource(R.drawable.buttonbackground);
					BTsignup.setTextColor(Color.parseColor("#000000"));

				} else {
					// Below 10 characters the button styling is kept only if the other field still
					// holds a qualifying invitation code of 6 or more characters.
					if (Etinvitationcode.getText().toString().length() >= 6) {
						BTsignup.setBackgroundResource(R.drawable.buttonbackground);
						BTsignup.setTextColor(Color.parseColor("#000000"));
					}
					else {
						Etsitekey
								.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
										0);
						BTsignup.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
						BTsignup.setTextColor(Color.parseColor("#868789"));
					}
				}
			}
		});

		// Invitation-code watcher, the mirror of the site key watcher, with a threshold of 6
		// characters.
		Etinvitationcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 6) {
					Etinvitationcode.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.mipmap.valid, 0);
					BTsignup.setBackgroundResource(R.drawable.buttonbackground);
					BTsignup.setTextColor(Color.parseColor("#000000"));
					// Clearing the site key fires its watcher with length 0. That watcher then
					// keeps the button styling because this field has 6 or more characters.
					Etsitekey.setText("");
					Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				} else {
					if (Etsitekey.getText().toString().length() >= 10) {
						BTsignup.setBackgroundResource(R.drawable.buttonbackground);
						BTsignup.setTextColor(Color.parseColor("#000000"));
					}
					else {
						Etinvitationcode
								.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
										0);
						BTsignup.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
						BTsignup.setTextColor(Color.parseColor("#868789"));
					}
				}
			}
		});

		return rootView;
	}

	private void int_find_view_by_ID(View view) {
		TVback = (TextView) view.findViewById(R.id.TVback);
		TextView TVSignUpforEasyCodey = (TextView) view
				.findViewById(R.id.TVSignUpforEasyCodey);
		TextView TVwelcometoeasycode = (TextView) view
				.findViewById(R.id.TVwelcometoeasycode);
		TextView TVenteryourtendigit = (TextView) view
				.findViewById(R.id.TVenteryourtendigit);
		TextView TVinvite_text = (TextView) view
				.findViewById(R.id.TVinvite_text);
		TextView TVor = (TextView) view
				.findViewById(R.id.TVor);
		TVmessage = (TextView) view.findViewById(R.id.TVmessage);

		Etinvitationcode = (EditText) view.findViewById(R.id.Etinvitationcode);
		Etsitekey = (EditText) view.findViewById(R.id.Etsitekey);
		BTsignup = (Button) view.findViewById(R.id.BTsignup);
		IVback = (ImageView) view.findViewById(R.id.IVback);

		// Each typeface is built from an asset file and reused for several views. tf is reassigned
		// for the heavy and light variants.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"Lato-Regular.ttf");
		TVback.setTypeface(tf);
		TVmessage.setTypeface(tf);
		TVinvite_text.setTypeface(tf);
		TVwelcometoeasycode.setTypeface(tf);
		TVenteryourtendigit.setTypeface(tf);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"Lato-Heavy.ttf");
		TVSignUpforEasyCodey.setTypeface(tf);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"Lato-Light.ttf");
		TVor.setTypeface(tf);
	}

	/**
	 * Set OnClickListener
	 * */
	private void setonclicklistenermethod() {
		IVback.setOnClickListener(this);
		BTsignup.setOnClickListener(this);
		TVback.setOnClickListener(this);
	}

	/**
	 * Click Listener of All Button used in This screen.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm;
		// IVback and TVback share one branch, so either one pops the back stack.
		switch (v.getId()) {
		// .............Back Image button is pressed.............//
		case R.id.IVback:
		case R.id.TVback:
			((MainActivity) getActivity()).popBackStack();
			break;
		case R.id.BTsignup:
			// Hides the soft keyboard only when a view has focus and the input method is currently
			// accepting text.
			imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (getActivity().getCurrentFocus() != null) {
				if (imm != null)
					if (imm.isAcceptingText())
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(), 0);
			}

			// Runs if either field is non-empty. The site key text is appended to the lookup path
			// even when only an invitation code was entered.
			if (!Etinvitationcode.getText().toString().equals("") || !Etsitekey.getText().toString().equals("")) {
				try {
					CustomRequest stringRequest = new CustomRequest(Request.Method.GET, "https://" + HostSettings.host("api.endpoints.example") + "/v2/sites/getendpoints/"+Etsitekey.getText().toString(), null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									Log.d("Login ", "Endpoints returned");
									// The endpoint stored here is what postData() reads to build
									// its POST URL, so postData() must run after this line.
									msession.setURL(response.optString("ECAPIEndpoint"));
									Log.e("Login ", "SLCSystemID: " + response.optString("SLCSystemID"));
									Log.e("Login ", "ECAPIEndpoint: " + response.optString("ECAPIEndpoint"));
									Log.e("Login ", "SLSyncAPIEndpoint: " + response.optString("SLSyncAPIEndpoint"));
									// The fragment may have been detached while the request was
									// pending. In that case the follow-up POST is skipped.
									if (getActivity() != null) postData();
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									Log.e("Login ", "Login find endpoints error = " + volleyError.toString());
									if (getActivity() != null) Toast.makeText(getActivity(),
											"Cannot find endpoints.", Toast.LENGTH_LONG)
											.show();
								}
							});
					stringRequest.setAccessString(getApiAccessString());
					// Each attempt waits up to 50000 ms, and retry() rethrows the error, so Volley
					// does not repeat a failed attempt.
					RetryPolicy policy =
							new RetryPolicy() {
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
					stringRequest.setRetryPolicy(policy);
					if (getActivity() != null) {
						MyApplication.getInstance().getRequestQueue().add(stringRequest);
					}
				} catch (Exception e) {
					// Catches errors raised while building or queuing the request and shows the
					// same message as a failed lookup.
					Log.e("FragSiteKey ", "Verify SiteKey Error = " + e.toString());
					Toast.makeText(getActivity(),
							"Cannot find endpoints.", Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	private void postData() {
		// The dialog cannot be cancelled by the user. It stays up until one of the request
		// listeners dismisses it.
		mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
		mBar.setCancelable(false);
		mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mBar.show();

		String mUrl;
		if (msession.getURL().contains("https"))
			mUrl = msession.getURL() + "/easycode/";
		else
			mUrl = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
		StringRequest mPostRequest = new StringRequest(Request.Method.POST,
				mUrl + "sitekey_invitation.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Bundle mBundle;
				// Dismissal failures are ignored, and the field is cleared either way.
				try {
					mBar.dismiss();
				} catch (Exception e) {
				} finally {
					mBar = null;
				}
				try {
					JSONObject result = new JSONObject(response);
					Log.e("objects", "" + result);
					// A reply without "flag" changes nothing on screen. Flag 0 only shows the
					// server message, flag 2 opens screen 17, and any other flag is handled by
					// "type".
					if (result.has("flag")) {
						if (result.getInt("flag") == 0) {
							TVmessage.setText(result.optString("message"));
						} else if (result.getInt("flag") == 2) {
							TVmessage.setText(result.optString("message"));
							Toast.makeText(getActivity(),
									result.optString("message"),
									Toast.LENGTH_SHORT).show();
							// The user_data object is passed on as a JSON string under "jsondata".
							JSONObject mJSON = result.optJSONObject("user_data");
							Bundle mBundle2 = new Bundle();
							mBundle2.putString("jsondata", mJSON.toString());
							((MainActivity) getActivity()).popBackStack();
							((MainActivity) getActivity()).displayScreen(17, mBundle2);
						} else {
							// The typed site key is saved in the session before navigating. An
							// "invitation" reply sends the server's site_key and access_code to
							// screen 3. Any other type sends the typed site key to screen 2.
							if (result.has("type")) {
								msession.setsitekey(Etsitekey.getText().toString());
								JSONObject mJSON = result.optJSONObject("user_data");
								if (result.optString("type").equals("invitation")) {
									mBundle = new Bundle();
									mBundle.putString("sitekey", mJSON.getString("site_key"));
									mBundle.putString("accesscode", mJSON.getString("access_code"));
									((MainActivity) getActivity()).popBackStack();
									((MainActivity) getActivity()).displayScreen(3, mBundle);
								} else {
									mBundle = new Bundle();
									mBundle.putString("sitekey", Etsitekey.getText().toString());
									((MainActivity) getActivity()).popBackStack();
									((MainActivity) getActivity()).displayScreen(2, mBundle);
								}

							}
						}
					}
				} catch (Exception e) {
					// JSON parsing or navigation failures are only logged, so the user sees no
					// message in that case.
					if (e.getMessage() != null && e.getMessage() != null) {
						Log.d("Error: ", e.getMessage());
					}
				}
			}
		},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Same dismiss-and-clear step as in the success listener.
						try {
							mBar.dismiss();
						} catch (Exception e) {
						}
						finally
						{
							mBar = null;
						}
						// A response body, or a connection failure without one, produces a message for
						// the user.
						if (error.networkResponse != null && error.networkResponse.data != null) {
							VolleyError error2 = new VolleyError(new String(error.networkResponse.data));
							try {
								JSONObject object = new JSONObject(error2.getMessage());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (getActivity() != null) Toast.makeText(getActivity(),
									"Cannot find endpoints.", Toast.LENGTH_LONG).show();
						} else if (error instanceof NoConnectionError) {
							if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
						}

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// These entries are sent as the POST form parameters invitation_code and site_key,
				// read from the fields at the moment the request is built.
				Map<String, String> mHeaders = new HashMap<>();
				mHeaders.put("invitation_code", Etinvitationcode.getText().toString());
				mHeaders.put("site_key", Etsitekey.getText().toString());
				return mHeaders;
			}
		};
		// Same single-attempt policy with a 50000 ms timeout as the endpoint lookup.
		mPostRequest.setRetryPolicy(new RetryPolicy() {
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
		});
		if (getActivity() != null) {
			MyApplication.getInstance().getRequestQueue().add(mPostRequest);
		}
	}
	/**
	 * Supplies the access string that the endpoint lookup request carries, taken from the
	 * application instance.
	 */
	private String getApiAccessString(){
		return MyApplication.getInstance().getApiAccessString();
	}
}
