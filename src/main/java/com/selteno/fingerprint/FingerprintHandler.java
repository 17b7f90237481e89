/*
 * A fingerprint callback that turns a successful scan into a request for a site's keypad access
 * code. The caller builds it with a password, a site id, a context and an open dialog, then calls
 * doAuth to start the scan. On success, getkeycodeview posts the user id, password and site id
 * while showing a spinner. A reply whose flag is not 0 closes the caller's dialog and opens a new
 * one with the code, site name and address. Scan errors and help messages only reach the base
 * class.
 */
package com.selteno.fingerprint;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.utils.AppSession;
import com.selteno.utils.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

  /**
   * Password and site id from the caller; they are sent unchanged once a scan succeeds.
   */
  private String strnpassword,strnsiteid;
  private Context context;
  /**
   * Caller's dialog; it is closed after a code is received and also on a network error.
   */
  private Dialog mdialog;
  private AppSession mSession;
  public FingerprintHandler(String npassword, String nsiteid, Context context,Dialog mdialog) {
    this.strnpassword = npassword;
    this.strnsiteid = nsiteid;
    this.context = context;
    this.mdialog = mdialog;
    mSession=AppSession.getInstance(context);
  }

  @Override
  public void onAuthenticationError(int errMsgId, CharSequence errString) {
    super.onAuthenticationError(errMsgId, errString);

  }

  @Override
  public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    super.onAuthenticationHelp(helpMsgId, helpString);

  }

  @Override
  public void onAuthenticationSucceeded(
      FingerprintManager.AuthenticationResult result) {
    super.onAuthenticationSucceeded(result);

    Log.e("result",""+result);


    // Only a successful scan sends the request.
    getkeycodeview(strnpassword,strnsiteid);
  }


  public void doAuth(FingerprintManager manager, FingerprintManager.CryptoObject obj){
    CancellationSignal signal = new CancellationSignal();
    try{
      // Flags are 0, and this object receives the result callbacks. Failures to start the scan are
      // only logged.
      manager.authenticate(obj, signal, 0, this, null);
    }catch (Exception e){

      if (e.getMessage() != null) {
        Log.d("Error: ", e.getMessage());
      }

    }

  }

  private void getkeycodeview(final String strpassword, final String siteid) {

    final ProgressDialog mBar = new ProgressDialog(context,R.style.MyTheme);
    mBar.setCancelable(false);
    mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    // The spinner is not shown over a finishing activity. With any other context, a failed show is
    // caught and logged.
    if (context instanceof Activity) {
      if (!((Activity) context).isFinishing()) {
        mBar.show();
      }
    } else {
      try {
        mBar.show();
      } catch (Exception e) {
        if (e.getMessage() != null) {
          Log.d("Error: ", e.getMessage());
        }
      }
    }

    // Same URL rule as elsewhere: a base without "https" is forced to https, and "/easycode/" is
    // added.
    String strURL;
    if (mSession.getURL().contains("https"))
      strURL = mSession.getURL() + "/easycode/";
    else
      strURL = "https://" + mSession.getURL().replaceFirst("^http://", "") + "/easycode/";

    StringRequest stringRequest = new StringRequest(Request.Method.POST, strURL +
        "keypad_code.php",
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            String mLogin = response;
            try {

              // The spinner is closed before parsing, so it goes away even when the reply is not
              // valid JSON.
              mBar.dismiss();

            } catch (Exception e) {

            }
            try {

              JSONObject obj = new JSONObject(mLogin);
              Log.e("obj",""+obj.optInt("flag"));

              // getInt throws when "flag" is absent, which shows the failure toast. A flag of 0
              // shows the server's message and leaves the caller's dialog open.
              if (obj.getInt("flag") == 0) {

                Toast.makeText(context, "" + obj.optString("message"), Toast.LENGTH_SHORT).show();

              } else {

                // A missing "user_data" object throws and shows the failure toast. Missing fields
                // inside it become empty strings.
                JSONObject jsonuser_data=obj.getJSONObject("user_data");

                String accesscode=jsonuser_data.optString("access_code");
                String sitename=jsonuser_data.optString("site_name");
                String siteaddress=jsonuser_data.optString("street_address");

                mdialog.dismiss();
                opendialogkeypadcodeview(accesscode,sitename,siteaddress);
              }
            } catch (JSONException e) {
              Toast.makeText(context, "Failed to retrieve access code.  Try logging out and back in again.", Toast.LENGTH_LONG).show();
            }
          }
        },
        new com.android.volley.Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
                    // On a network failure both dialogs close with no message to the user.
                    error.printStackTrace();
                    mBar.dismiss();
                    mdialog.dismiss();
          }
        }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", mSession.getuserid());
        params.put("password", strpassword);
        params.put("site_id", siteid);
                // The log line leaves out the password.
                Log.e("paramkeypadview","user_id="+params.get("user_id")+", site_id="+params.get("site_id"));
        return params;
      }
    };

    // A 50000 ms timeout; rethrowing in retry means no retry is ever made.
    stringRequest.setRetryPolicy(new RetryPolicy() {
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

    if (context != null) {

      MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }
  }

  /**
   * Builds a dialog that cannot be cancelled and shows the access code with the site name and
   * address. Only the close area dismisses it.
   */
  private void opendialogkeypadcodeview(String accesscode, String sitename, String siteaddress) {

    final Dialog dialog = new Dialog(context,R.style.DialogFragmentTheme);
    dialog.setContentView(R.layout.custom_keypadcode_view);
    dialog.setCancelable(false);

    TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
    TextView txt_belowkeypadcode = (TextView) dialog.findViewById(R.id.txt_belowkeypadcode);
    TextView txt_sitename = (TextView) dialog.findViewById(R.id.txt_sitename);
    TextView txt_siteaddress = (TextView) dialog.findViewById(R.id.txt_siteaddress);
    TextView TVKeypadcode = (TextView) dialog.findViewById(R.id.TVKeypadcode);
    TextView txt_close = (TextView) dialog.findViewById(R.id.txt_close);

    // Each font is loaded from assets again on every call; the files must be in the app's assets
    // folder.
    txt_title.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Heavy.ttf"));
    txt_belowkeypadcode.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Regular.ttf"));
    txt_sitename.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Regular.ttf"));
    txt_siteaddress.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Regular.ttf"));
    TVKeypadcode.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Black.ttf"));
    txt_close.setTypeface(Typeface.createFromAsset(context.getAssets(),"Lato-Regular.ttf"));

    txt_sitename.setText(sitename);
    TVKeypadcode.setText(accesscode);
    txt_siteaddress.setText(siteaddress);

    LinearLayout llclose = (LinearLayout)dialog.findViewById(R.id.llclose);
    llclose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    // If the window can no longer show the dialog, the exception is only logged.
    try {

      dialog.show();

    }catch (Exception e){
      Log.e("Dialog Exception",""+e.getMessage());
    }
  }

}
