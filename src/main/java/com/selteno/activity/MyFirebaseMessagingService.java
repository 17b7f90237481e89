/*
 * Receives Firebase Cloud Messaging callbacks and keeps the server's copy of the device token
 * current. A new token is saved in the session. When the user is enrolled with the EC cloud, it
 * also starts a two-step chain. First a client-credentials POST fetches an EC access token. Only
 * that request's success handler then sends the PUT that registers the device token, so the bearer
 * header is read after the fresh EC token is stored. Incoming data messages are checked for a
 * message type, and a permission change makes the application refresh its accesses.
 */
package com.selteno.activity;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.utils.AppSession;
import com.selteno.utils.MyApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Session singleton shared with the rest of the app; it is assigned in onCreate, so every
     * callback below relies on onCreate having run first.
     */
    private AppSession msession;
    /**
     * Base URL captured once in onCreate and used by updateFBToken, while getECToken reads the
     * session URL again on each call; if the session URL changes while the service lives, the two
     * requests can go to different hosts.
     */
    private String CloudURL;

    @Override
    public void onCreate() {
        msession = AppSession.getInstance(this);
        CloudURL = msession.getURL();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        String refreshedToken = s;
        Log.d("NEW_FCM_TOKEN", refreshedToken);
        // The token is stored before any upload, so it is kept even when the user isn't enrolled
        // or the later upload fails.
        msession.setDeviceToken(refreshedToken);
        // Send the new token to the EC cloud when enrolled there
        if(msession.getenrolled() && msession.getCloudEC()){
          updateFB();
        }

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("FCM", "From: " + remoteMessage.getFrom());

        //  Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCM", "Message data payload: " + remoteMessage.getData());
            try {

                // A message without a "messagetype" key becomes the empty string, because
                // switching on a null String throws NullPointerException; the empty string falls
                // to the default branch and is ignored.
                String messageType = remoteMessage.getData().get("messagetype");
                if (messageType == null) {
                    messageType = "";
                }
                switch (messageType) {
                    case "BEAT_PERMISSION_CHANGED":
                        Log.d("FCM", "HELOX locks updated");
                        // This is the only type with an effect; any exception it raises is caught
                        // and dropped by the enclosing catch.
                        MyApplication.getInstance().updateAccesses();
                        break;
                    default:
                        break;

                }
            } catch (Exception ignored) {
            }
        }

        //  Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    // UPDATE FB TOKEN
    public void updateFB(){
        // Entry point of the upload chain; the device-token PUT is not sent here but from
        // getECToken's success listener.
        getECToken();
    }

    private void getECToken(){
        String url = msession.getURL() + "/v2/authtoken";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                // If the body is not a JSON object the method returns before touching the session,
                // so the previous EC token and its timing stay in place and no token upload
                // follows.
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                msession.setECToken(jsonObject.optString("access_token"));
                // optLong gives 0 when "expires_in" is absent, so the token counts as expired.
                msession.setECTokenTimeOut(jsonObject.optLong("expires_in"));

                //set now datetime
                Date date = new Date();
                // Issue time in milliseconds since the epoch, stored next to the expires_in value
                // it belongs to.
                long now = date.getTime();
                msession.setECTokenDateTime(now);
                Log.d(getClass().getName(), "Token Returned");

                try {
                    // Called only after setECToken above, because updateFBToken's Authorization
                    // header reads the EC token from the session.
                    updateFBToken();
                } catch (UnsupportedEncodingException e) {
                    // "utf-8" is a charset every Java platform must support, so this only turns
                    // the checked exception into an unchecked one.
                    throw new RuntimeException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volley = new VolleyError(new String(error.networkResponse.data));
                }
                else if (error instanceof NoConnectionError) {
                }
                else if (error instanceof TimeoutError) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();

                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                params.put("ecuser_credentials", getUserCredentials(msession.getemail(), msession.getpassword()));

                Log.d("getECToken", "" + params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The Basic header carries the application-wide API access string; the user's own
                // login travels separately in the ecuser_credentials form field.
                headers.put("Authorization", "Basic " + getApiAccessString());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;
            }

        };

        // 30 s initial timeout and 3 retries, so up to 4 attempts; Volley's default multiplier of
        // 1 doubles the timeout on each retry: 30 s, 60 s, 120 s, 240 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    private void updateFBToken() throws UnsupportedEncodingException {
        // Encoding keeps characters such as ':' or '/' from splitting the path; for example a
        // token "ab:cd" is sent as "ab%3Acd".
        String encodedFBToken = URLEncoder.encode(msession.getDeviceToken(), "utf-8");
        // The path segments are the beat user id, the URL-encoded device token, and the literal
        // "EC".
        String path = "/v2/ecuser/updatefirebasetoken/" + msession.getbeatuserid() + "/" + encodedFBToken + "/" + "EC";
        String url = CloudURL + path;

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("updateFBToken", "FB Token updated successfully.");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("updateFBToken", "FB Token update failed: " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Volley builds headers when it sends the request, so this uses whatever EC token
                // the session holds at that moment.
                headers.put("Authorization", "Bearer " + msession.getECToken());
                headers.put("UserAgent", "SLCLogixServer/1.1");
                return headers;

            }

        };

        // Zero retries: the PUT is tried once with a 30 s timeout, and a failure only reaches the
        // log.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        MyApplication.getInstance().getRequestQueue().add(stringRequest);



    }


    private String getApiAccessString(){
        return MyApplication.getInstance().getApiAccessString();
    }


    /**
     * Joins "ecslc", the login and the password with colons and Base64-encodes the UTF-8 bytes;
     * login "a" and password "b" give the text "ecslc:a:b". Flag 0 is Base64.DEFAULT, which wraps
     * long output and appends a newline.
     */
    private String getUserCredentials(String lgnName, String pwd) {

        Charset ascii = Charset.forName("UTF-8");
        String retVal = "ecslc:" + lgnName + ":" + pwd;
        String b64 = Base64.encodeToString(retVal.getBytes(ascii), 0);
        return b64;
    }
}
