/*
 * Collects a site key on a sign-in screen and decides which screen comes next. Once the entry is
 * at least 10 characters long, Next fetches the endpoints for the key by GET and stores the EC API
 * endpoint in AppSession. When that endpoint equals the sync endpoint, the user goes straight to
 * screen 2. Otherwise the key is posted to the stored endpoint's invitation script, and the
 * reply's flag and type pick either an inline error or a MainActivity screen with a Bundle. One
 * spinner dialog spans both requests and is dismissed by whichever callback ends the chain.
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

public class Frag_SecureAccess extends Fragment implements View.OnClickListener {
	private ImageView IVback;
	private TextView TVback;
	private TextView TVSign_Up_for_Secure_Access;
	private EditText Etsitekey;
	/**
	 * Spinner shown when Next is pressed; each callback that finishes the flow dismisses it and
	 * sets it to null, so it can be shared between the lookup and the later POST.
	 */
	private ProgressDialog mBar;
	private Button BTnext;
	private AppSession msession;
	private RelativeLayout RLmessage;
	private RelativeLayout RLmessagesite;
	/**
	 * Heading mode read from the arguments: "email", "phone", "phoneemail" or anything else; also
	 * reused after the POST reply to restore the heading.
	 */
	private String str_checkscreen = "";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.frag_secureaccess_new,
				container, false);
		int_find_view_by_ID(rootview);
		setonclicklistenermethod();
		msession = AppSession.getInstance(getActivity());
		// Arguments must be set before the view is created, because getArguments() is dereferenced
		// directly. A null "checkscreen" leaves the heading from the layout unchanged.
		str_checkscreen = getArguments().getString("checkscreen");
		if (str_checkscreen != null) {
			if (str_checkscreen.equals("email"))
				TVSign_Up_for_Secure_Access.setText(R.string.strCheckEmail);
			else if (str_checkscreen.equals("phone"))
				TVSign_Up_for_Secure_Access.setText(R.string.strCheckTextMsg);
			else if (str_checkscreen.equals("phoneemail"))
				TVSign_Up_for_Secure_Access.setText(R.string.strCheckTextOrEmail);
			else
				TVSign_Up_for_Secure_Access.setText(getResources()
						.getText(R.string.Sign_Up_for_Secure_Access));
		}
		// Only changes the look of the field and button. The click handler repeats the same length
		// test, so a short key is never sent even if the button looks active.
		Etsitekey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// For example, 9 characters shows no icon and grey text (#868789); the tenth
				// character adds the valid icon and turns the text black.
				if (s.length() >= 10) {
					Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.mipmap.valid, 0);
					BTnext.setBackgroundResource(R.drawable.buttonbackground);
					BTnext.setTextColor(Color.parseColor("#000000"));
				} else {
					Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							0);
					BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
					BTnext.setTextColor(Color.parseColor("#868789"));
				}
			}
		});

		return rootview;
	}

	/**
	 * Binds every view used later and hides both error panels so the screen opens without a
	 * message. The fonts are applied only while the fragment is attached, since the assets come
	 * from the activity.
	 */
	private void int_find_view_by_ID(final View v) {
		TVback = ((TextView) v.findViewById(R.id.TVback));
		TVSign_Up_for_Secure_Access = ((TextView) v
				.findViewById(R.id.TVSign_Up_for_Secure_Access));
		TextView tvTitle = ((TextView) v.findViewById(R.id.TVAUTHORIZATION_CODE));
		TextView tvSitekeyTitle = ((TextView) v.findViewById(R.id.TVsitekeytitle));
		TextView tvTendigit = ((TextView) v.findViewById(R.id.TVenteryourtendigit));
		TextView tvOrMy = ((TextView) v.findViewById(R.id.TVormy));
		TextView tvOrNew = ((TextView) v.findViewById(R.id.TVornew));
		TextView tvMessage = ((TextView) v.findViewById(R.id.TVmessage));

		RLmessage = (RelativeLayout) v.findViewById(R.id.RLmessage);
		RLmessagesite = (RelativeLayout) v.findViewById(R.id.RLmessagesite);
		RLmessage.setVisibility(View.GONE);
		RLmessagesite.setVisibility(View.GONE);

		Etsitekey = ((EditText) v.findViewById(R.id.Etsitekey));
		BTnext = ((Button) v.findViewById(R.id.BTnext));
		IVback = ((ImageView) v.findViewById(R.id.IVback));
		if (getActivity() != null) {
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
					"Lato-Regular.ttf");
			TVback.setTypeface(font);
			tvTendigit.setTypeface(font);
			tvMessage.setTypeface(font);

			font = Typeface.createFromAsset(getActivity().getAssets(),
					"Lato-Heavy.ttf");
			TVSign_Up_for_Secure_Access.setTypeface(font);

			font = Typeface.createFromAsset(getActivity().getAssets(),
					"Lato-Light.ttf");
			tvOrNew.setTypeface(font);
			tvOrMy.setTypeface(font);
			tvTitle.setTypeface(font);
			tvSitekeyTitle.setTypeface(font);
		}
	}

	/**
	 * Only the two back controls and Next are registered, so onClick is reached only for those
	 * ids.
	 */
	private void setonclicklistenermethod() {
		IVback.setOnClickListener(this);
		BTnext.setOnClickListener(this);
		TVback.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// IVback and TVback share one branch, which pops this screen off MainActivity's back
		// stack.
		switch (v.getId()) {
		case R.id.IVback:
		case R.id.TVback:
			if (getActivity() != null)
				((MainActivity) getActivity()).popBackStack();
			break;
		case R.id.TVsendacode:
			if (getActivity() != null)
				((MainActivity) getActivity()).displayScreen(16, null);
			break;
		case R.id.BTnext:
			if (getActivity() != null) {
				final InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden first so it does not cover the spinner or a later error
				// message.
				if (getActivity().getCurrentFocus() != null
						&& imm != null
						&& imm.isAcceptingText())
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), 0);
				// Same 10-character minimum as the text watcher; shorter input makes Next do
				// nothing at all.
				if (Etsitekey.getText().toString().length() >= 10) {
					if (Internet.getInstance().internetConnectivity(
							getActivity())) {
						// Not cancelable, so the user cannot dismiss the spinner while the lookup
						// or the POST is still pending.
						mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
						mBar.setCancelable(false);
						mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mBar.show();
						try {
							// Look up the endpoints that belong to the entered site key
							CustomRequest jsObjRequest = new CustomRequest(Request.Method.GET,
									"https://" + HostSettings.host("api.sitegate.example") + "/v2/sites/getendpoints/" + Etsitekey.getText().toString(), null,
									new Response.Listener<JSONObject>() {

										@Override
										public void onResponse(JSONObject response) {

											Log.d("FragSecureAccess ", "Endpoints returned");
											// Saved before the branch because postData builds its
											// URL from this session value.
											msession.setURL(response.optString("ECAPIEndpoint"));
											Log.e("FragSecureAccess ", "SLCSystemID: " + response.optString("SLCSystemID"));

											Log.e("FragSecureAccess ", "ECAPIEndpoint: " + response.optString("ECAPIEndpoint"));
											Log.e("FragSecureAccess ", "SLSyncAPIEndpoint: " + response.optString("SLSyncAPIEndpoint"));
											Log.e("FragSecureAccess ", "SLMAPIEndpoint: " + response.optString("SLMAPIEndpoint"));
											// Equal EC and sync endpoints end the flow here: the
											// spinner is closed and screen 2 gets the typed key.
											// If they differ, the spinner stays up because
											// postData's callbacks close it.
											if (response.optString("ECAPIEndpoint").equals(response.optString("SLSyncAPIEndpoint"))) {
												try {
													// Wrapped so that a dialog that is already null or
													// detached does not throw out of the callback; the
													// field is cleared either way.
													mBar.dismiss();
												} catch (Exception ex) {

												} finally {
													mBar = null;
												}
												msession.setCloudEC(true);
												Bundle mBundle = new Bundle();
												mBundle.putString("sitekey", Etsitekey.getText().toString());
												if (getActivity() != null)
													((MainActivity) getActivity()).displayScreen(
															2, mBundle);
											} else {
												// The cloud flag is written before the POST, so
												// later screens see false even if the POST fails.
												msession.setCloudEC(false);
												postData();
											}
										}
									}, new Response.ErrorListener() {

										// A failed lookup only closes the spinner and logs; the
										// user sees no message and no screen change.
										@Override
										public void onErrorResponse(VolleyError error) {
											Log.e("Login ", "Login find endpoints error = " + error.toString());
											try {
												mBar.dismiss();
											} catch (Exception ex) {
											} finally {
												mBar = null;
											}
										}
									});

							// The access string from the application singleton is attached before
							// the request is queued.
							jsObjRequest.setAccessString(getApiAccessString());

							// Each attempt may wait up to 50000 ms. Because retry rethrows the
							// error, the first timeout or failure is final and there is no second
							// attempt.
							jsObjRequest.setRetryPolicy(new RetryPolicy() {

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
							// The request is queued only while attached; when detached the spinner
							// stays shown, since nothing here dismisses it.
							if (getActivity() != null)
								MyApplication.getInstance().getRequestQueue().add(jsObjRequest);
						} catch (Exception ex) {
							try {
								mBar.dismiss();
							} catch (Exception e) {
							} finally {
								mBar = null;
							}
							Log.e("FragSiteKey ", "Verify SiteKey Error = " + ex.toString());
						}
					} else
						Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * POSTs the typed key to the invitation script on the endpoint stored by the lookup, then acts
	 * on the reply's "flag" and "type".
	 */
	private void postData() {
		String url = "";
		if (msession.getURL().contains("https")) {
			url = msession.getURL() + "/easycode/";
		} else {
			url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
		}
		Log.d("Verify sitekey", "url =: " + url);
		// String request: the reply body is parsed by hand below, and the form fields come from
		// getParams.
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
				url + "sitekey_invitation.php",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The reply closes the spinner that was opened in onClick, whatever the
						// reply contains.
						try {
							mBar.dismiss();
						} catch (Exception ex) {
						} finally {
							mBar = null;
						}
						JSONObject objects;
						try {
							objects = new JSONObject(response);
							Log.e("objects", "flag: " + objects.opt("flag"));
							// A reply without "flag" changes nothing on screen. A missing
							// "user_data" or missing keys throw, which is caught at the end, so no
							// navigation happens.
							if (objects.has("flag")) {
								if (objects.getInt("flag") == 0) {
									// Clearing the field also fires the text watcher, which greys
									// the button and removes the valid icon.
									Etsitekey.setText("");
									// Flag 0 with type "invitation" shows the invalid-code panel;
									// any other type shows the invalid-site-key panel. With no
									// "type", only the field is cleared.
									if (objects.has("type")) {
										if (objects.optString("type").equals(
												"invitation")) {
											RLmessage.setVisibility(View.VISIBLE);
											RLmessagesite.setVisibility(View.GONE);
											TVSign_Up_for_Secure_Access
													.setText(R.string.strInvalidAuthCode);
											BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
											BTnext.setTextColor(Color.parseColor("#868789"));
										} else {
											RLmessage.setVisibility(View.GONE);
											RLmessagesite.setVisibility(View.VISIBLE);
											TVSign_Up_for_Secure_Access
													.setText(R.string.strInvalidSiteKey);
											Etsitekey.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, 0, 0);
											BTnext.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
											BTnext.setTextColor(Color.parseColor("#868789"));
										}
									}
								}
								else if (objects.getInt("flag") == 2) {
									// Flag 2: the heading is restored with the same mapping as
									// onCreateView, except that a null mode here falls to the
									// default text.
									RLmessage.setVisibility(View.GONE);
									if ("email".equals(str_checkscreen))
										TVSign_Up_for_Secure_Access
												.setText(R.string.strCheckEmail);
									else if ("phone".equals(str_checkscreen))
										TVSign_Up_for_Secure_Access
												.setText(R.string.strCheckTextMsg);
									else if ("phoneemail"
											.equals(str_checkscreen))
										TVSign_Up_for_Secure_Access
												.setText(R.string.strCheckTextOrEmail);
									else
										TVSign_Up_for_Secure_Access.setText(
												getResources().getText(
														R.string.Sign_Up_for_Secure_Access));
									JSONObject useObject = objects
											.optJSONObject("user_data");
									Bundle mBundle = new Bundle();
									mBundle.putString("token_code", "");
									// Screen 19 receives the raw "user_data" JSON as text along
									// with an empty token_code.
									mBundle.putString("jsondata", useObject
											.toString());
									// This screen is popped before the next is shown, so back does
									// not return to the key entry.
									if (getActivity() != null) {
										((MainActivity) getActivity())
												.popBackStack();
										((MainActivity) getActivity())
												.displayScreen(
														19,
														mBundle);
									}
								}
								else {
									if ("email".equals(str_checkscreen))
										TVSign_Up_for_Secure_Access
												.setText(R.string.strCheckEmail);
									else if ("phone".equals(str_checkscreen))
										TVSign_Up_for_Secure_Access
												.setText(R.string.strCheckTextMsg);
									else if ("phoneemail"
											.equals(str_checkscreen))
										TVSign_Up_for_Secure_Access
												.setText(R.string.strCheckTextOrEmail);
									else
										TVSign_Up_for_Secure_Access.setText(
												getResources().getText(
														R.string.Sign_Up_for_Secure_Access));
									RLmessage.setVisibility(View.GONE);
									RLmessagesite.setVisibility(View.GONE);
									// For any other flag, type "invitation" opens screen 21 with
									// site_key and access_code from user_data. Any other type
									// opens screen 2 with the typed key, and no "type" means no
									// navigation.
									if (objects.has("type")) {
										JSONObject useObject = objects
												.optJSONObject("user_data");
										if (objects.optString("type").equals(
												"invitation")) {
											Bundle mBundle = new Bundle();
											mBundle.putString("sitekey",
													useObject.getString("site_key"));
											mBundle.putString("accesscode",
													useObject.getString("access_code"));
											if (getActivity() != null) {
												((MainActivity) getActivity())
														.popBackStack();
												((MainActivity) getActivity())
														.displayScreen(
																21,
																mBundle);
											}
										} else {
											Bundle mBundle = new Bundle();
											mBundle.putString("sitekey", Etsitekey
													.getText().toString());
											if (getActivity() != null) {
												((MainActivity) getActivity())
														.popBackStack();
												((MainActivity) getActivity())
														.displayScreen(
																2,
																mBundle);
											}
										}
									}
								}
							}
						} catch (Exception e1) {
							// Parse failures and missing fields end here with a log entry only.
							Log.e("FragSecureAccess ", "Invitation reply error = " + e1.toString());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// Dismissal comes first so the spinner closes on every kind of failure,
						// including the ones that show no toast.
						try {
							mBar.dismiss();
						} catch (Exception ex) {
						} finally {
							mBar = null;
						}
						// A server reply body is turned into the error message, and the invalid site
						// key text is shown. A failure with no reply and no connection is also shown.
						if (error.networkResponse != null
								&& error.networkResponse.data != null) {
							// The reply body bytes become the error's message. A body that parses
							// as JSON still gets the same invalid-site-key toast; only a parse
							// failure is printed.
							VolleyError er = new VolleyError(new String(
									error.networkResponse.data));
							error = er;
							try {
								new JSONObject(error.getMessage());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (getActivity() != null)
								Toast.makeText(getActivity(), getResources().getString(R.string.strInvalidSiteKey), Toast.LENGTH_LONG).show();
						} else if (error instanceof NoConnectionError) {
							if (getActivity() != null) Toast.makeText(
									getActivity(),
									getResources().getString(R.string.no_internet),
									Toast.LENGTH_LONG).show();
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Called by Volley when it builds the form body, so the key is read from the field
				// at send time. invitation_code is always empty here.
				Map<String, String> params = new HashMap<String, String>();
				params.put("invitation_code", "");
				params.put("site_key", Etsitekey.getText().toString());
				Log.e("params", "" + params.keySet());

				return params;
			}

		};
		// Same policy as the lookup: a 50000 ms timeout with no retry.
		jsObjRequest.setRetryPolicy(new RetryPolicy() {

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
		if (getActivity() != null)
			MyApplication.getInstance().getRequestQueue().add(jsObjRequest);
	}

	/**
	 * Delegates to the application singleton; used only for the endpoint lookup, not for the POST.
	 */
	private String getApiAccessString() {
		String at = MyApplication.getInstance().getApiAccessString();
		return at;
	}

}
