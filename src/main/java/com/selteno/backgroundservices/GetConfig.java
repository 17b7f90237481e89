/*
 * A background intent service that fetches the condition settings from the server and stores the
 * time limit in the shared session. The session is looked up in onCreate, onStart and
 * onHandleIntent, and getconfigdata reads its stored server URL. Volley sends the request on its
 * queue, so onHandleIntent returns before the reply arrives. On a reply whose flag is 1, the time
 * limit is saved. On failure, the server's error text or a no-internet message is shown as a
 * toast.
 */
package com.selteno.backgroundservices;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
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

public class GetConfig extends IntentService {

  /**
   * Shared session that holds the server URL and receives the time limit; it is set before
   * getconfigdata runs.
   */
  private AppSession session;

  /**
   * Calls the super IntentService(String) constructor with a name for the worker thread.
   */
  public GetConfig() {
    // The string names the worker thread that runs onHandleIntent.
    super("BackgroundIntentService");
    System.out.println("Call to constructor .. via intent ");
  }

  /**
   * The IntentService calls this method from the default worker thread with
   * the intent that started the service. When this method returns, IntentService
   * stops the service, as appropriate.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    Log.e("handle", "onHandleIntent");
    session = AppSession.getInstance(getBaseContext());

    // This only queues the request, so the service may stop while the reply is still pending.
    getconfigdata();
    Log.e("running", "backgroundservicegetdata");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    session = AppSession.getInstance(getBaseContext());
    Log.e("running", "backgroundservicegetdata");
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);

    Log.e("testfd", "ssdsf,jfslksfdjlksfdjfsdlkjsflks");
    session = AppSession.getInstance(getBaseContext());
    Log.e("running", "backgroundservicegetdata");
  }

  private void getconfigdata() {

    String strURL;
    if (session.getURL().contains("https"))
      strURL = session.getURL() + "/easycode/";
    else
      strURL = "https://" + session.getURL().replaceFirst("^http://", "") + "/easycode/";

    StringRequest stringRequest = new StringRequest(Request.Method.POST, strURL +
          "include/conditions_config.php",
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            String mLogin = response;

            try {
              JSONObject object = new JSONObject(mLogin);

              Log.e("objects", "" + object);

              // A reply without "flag", or with a flag other than 1, leaves the stored time limit
              // as it was; a body that is not JSON lands in the catch below.
              if (object.has("flag")) {
                if (object.getInt("flag") == 1) {

                  // optString yields an empty string when the key is absent, and that empty string
                  // is still stored.
                  session.settime(object.optString("time_limit_milliseconds"));
                }
              }
            } catch (Exception e) {
              if (e.getMessage() != null) {
                Log.d("Error: ", e.getMessage());
              }
            }
          }
        },
        new com.android.volley.Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {

            // A server reply body is parsed as JSON, and its "error" field is shown, or an empty
            // toast if the field is absent. Without a reply body, only a connection failure shows
            // a message; other errors stay silent.
            if (error.networkResponse != null && error.networkResponse.data != null) {
              VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
              try {
                JSONObject object = new JSONObject(error1.getMessage());
                Toast.makeText(getApplicationContext(), object.optString("error"), Toast.LENGTH_LONG).show();

              } catch (JSONException e) {
                e.printStackTrace();
              }

            } else if (error instanceof NoConnectionError) {
              Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
          }
        }) {
      @Override
      protected Map<String, String> getParams() {
        // No form fields are sent; the POST body is empty.
        Map<String, String> params = new HashMap<>();

        return params;
      }
    };

    // A 50000 ms timeout. Because retry rethrows the error, Volley never retries, so the retry
    // count it reports has no effect.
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

    if (getApplicationContext() != null) {

      MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }
  }
}
