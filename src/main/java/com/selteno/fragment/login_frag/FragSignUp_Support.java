/*
 * A sign-up support screen where the user types a site key and sets an invitation preference that
 * is read from and written back to AppSession. Typing ten or more characters marks the key as
 * valid and restyles the submit button, and a key passed in the fragment arguments is prefilled.
 * Submit hides the keyboard, checks connectivity, then postData posts the key with Volley to
 * sitekey_invitation.php under the session URL. The JSON reply picks the next screen through
 * MainActivity or shows a toast, and both back views pop the back stack.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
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

public class FragSignUp_Support extends Fragment implements View.OnClickListener {
	private ImageView IVback;
	private TextView TVback;
	private ProgressDialog mBar;
	private Button BTsubmit;
	private Switch SWinvitation;
	private EditText Etsitekey;
	private AppSession msession;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sign_up_support, container,
				false);
		// The session is fetched first because the switch state and its listener below both depend
		// on it.
		msession = AppSession.getInstance(getActivity());
		// Binding must happen before setonclicklistenermethod, since the view fields stay null
		// until then.
		int_find_view_by_ID(view);
		setonclicklistenermethod();

		// This assumes the fragment was created with arguments; the "sitekey" entry itself may be
		// absent and then is null.
		String sitekey = getArguments().getString("sitekey");

		// Any stored value other than "yes" leaves the switch off. The state is set before the
		// listener is attached, so this initial setChecked does not write back to the session.
		if (msession.getinvitationstatus().equals("yes")) {
			SWinvitation.setChecked(true);
		} else {
			SWinvitation.setChecked(false);
		}
		SWinvitation
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							msession.setinvitationstatus("yes");
						} else {
							msession.setinvitationstatus("no");
						}
					}
				});
		Etsitekey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This check only changes the look: 9 characters give no icon and grey text, 10
				// give the valid icon and black text. The submit click does not check the length.
				if (s.length() >= 10) {
					Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.mipmap.valid, 0);
					BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
					BTsubmit.setTextColor(Color.parseColor("#000000"));

				} else {
					Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							0);
					BTsubmit.setBackgroundResource(R.drawable.aluminiumbuttonbackground);
					BTsubmit.setTextColor(Color.parseColor("#868789"));

				}
			}
		});
		// The watcher is already attached, so setText also runs afterTextChanged. The lines after
		// it apply the valid styling whatever the length of the passed key.
		if (sitekey != null && !sitekey.equals("")) {
			Etsitekey.setText(sitekey);
			Etsitekey.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.mipmap.valid, 0);
					BTsubmit.setBackgroundResource(R.drawable.buttonbackground);
					BTsubmit.setTextColor(Color.parseColor("#000000"));


		}

		return view;
	}

	private void int_find_view_by_ID(View view) {
		TVback = (TextView) view.findViewById(R.id.TVback);
		TextView TVsitekey = (TextView) view.findViewById(R.id.TVsitekey);
		TextView TVSignupsupport= (TextView) view.findViewById(R.id.TVSignupsupport);
		TextView TVsingupdesc = (TextView) view.findViewById(R.id.TVsingupdesc);
		TextView TVinvitation= (TextView) view.findViewById(R.id.TVinvitation);
		TextView TVinvitationdesc = (TextView) view.findViewById(R.id.TVinvitationdesc);
		SWinvitation = (Switch) view.findViewById(R.id.SWinvitation);
		Etsitekey= (EditText) view.findViewById(R.id.Etsitekey);
		// Each typeface is loaded from assets every time the view is created.
		Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
		Typeface typehaveerror = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Heavy.ttf");
		Typeface typeLatoLight = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
		TVback.setTypeface(type);
		TVsingupdesc.setTypeface(type);
		TVinvitationdesc.setTypeface(type);

		TVSignupsupport.setTypeface(typehaveerror);
		TVinvitation.setTypeface(typeLatoLight);
		TVsitekey.setTypeface(typeLatoLight);

		IVback = (ImageView) view.findViewById(R.id.IVback);
		BTsubmit = (Button) view.findViewById(R.id.BTsubmit);

	}

	private void setonclicklistenermethod() {
		IVback.setOnClickListener(this);
		BTsubmit.setOnClickListener(this);
		TVback.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// One listener serves three views, and IVback and TVback lead to the same back navigation.
		switch (v.getId()) {

			case R.id.IVback:
			case R.id.TVback:
				((MainActivity) getActivity()).popBackStack();
				break;

			case R.id.BTsubmit:
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only when some view has focus and the input method is
				// taking text.
				if (getActivity().getCurrentFocus() != null
						&& imm != null) {
					if (imm.isAcceptingText()) {
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(), 0);
					}
				}
				// postData runs only after the connectivity check passes; otherwise only the toast
				// is shown.
				if (Internet.getInstance().internetConnectivity(getActivity())) {
					postData();
				}
				else
				{
					Toast.makeText(getActivity(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void postData() {
		// Showing progress dialog before making http request
		mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
		mBar.setCancelable(false);
		mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mBar.show();

		String url;
		if (msession.getURL().contains("https")) {
			url = msession.getURL() + "/easycode/";
		} else {
			url = "https://" + msession.getURL().replaceFirst("^http://", "") + "/easycode/";
		}
		String finalurl = url + "sitekey_invitation.php";

		StringRequest strReq = new StringRequest(Request.Method.POST,
				finalurl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The dismissal is guarded and the field is cleared in either case.
				try {
					mBar.dismiss();

				} catch (final Exception e) {

				} finally {
					mBar = null;
				}
				try {

					JSONObject obj = new JSONObject(response);

					// A reply without "flag", or with a non-zero flag and no "type", changes
					// nothing after the dialog closes.
					if (obj.has("flag")) {
						if (obj.getInt("flag") == 0) {
							((MainActivity) getActivity()).popBackStack();
							((MainActivity) getActivity()).displayScreen(12, null);
						}
						else if(obj.has("type"))
						{
							// If "user_data" or one of its keys is missing, the exception ends in
							// the catch block below, which only logs it.
							JSONObject obj2 = obj.optJSONObject("user_data");
							if( obj.optString("type").equals("site_key"))
							{
								Bundle bundle=new Bundle();
								bundle.putString("sitekey",obj2.getString("site_key"));
								bundle.putString("accesscode",obj2.getString("access_code"));
								((MainActivity) getActivity()).popBackStack();
								((MainActivity) getActivity()).displayScreen(3,bundle);


							}
							else
							{
								Toast.makeText(getActivity(), "Site Key Invalid", Toast.LENGTH_SHORT).show();
							}
						}

					}




				} catch (Exception e) {

					// The message is logged only when the exception carries one.
					if (e.getMessage() != null) {
						Log.d("Error: ", e.getMessage());
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(final VolleyError error) {
				VolleyError er = null;
				try {
					mBar.dismiss();

				} catch (final Exception ignored) {

				} finally {
					mBar = null;
				}
				// A toast appears for a response body, and for a NoConnectionError that has none.
				if ((error.networkResponse != null)
						&& (error.networkResponse.data != null)) {
					// The body bytes become a string, and the JSON parse only prints a stack trace
					// on failure. Its result is discarded, so any error body shows the same toast.
					// Other errors, such as a timeout with no body, only close the dialog.
					er = new VolleyError(new String(
							error.networkResponse.data));

					try {
						new JSONObject(er.getMessage());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(getActivity(), "Site Key Invalid", Toast.LENGTH_SHORT).show();
				} else if (error instanceof NoConnectionError) {
					if (getActivity() != null) Toast.makeText(getActivity(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when it builds the POST body, so site_key is the field text at
				// send time; invitation_code is always sent empty.
				Map<String, String> map = new HashMap<String, String>();
				map.put("invitation_code", "");
				map.put("site_key", Etsitekey.getText().toString());

				return map;
			}

		};
		// Each attempt waits up to 50000 ms. retry rethrows, so the first failure goes straight to
		// the error listener without another attempt.
		strReq.setRetryPolicy(new RetryPolicy() {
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

		// The request is queued only while the fragment is attached to an activity.
		if (getActivity() != null) {
			MyApplication.getInstance().getRequestQueue()
					.add(strReq);
		}
	}
}
