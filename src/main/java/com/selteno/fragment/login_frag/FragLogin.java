package com.selteno.fragment.login_frag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteno.R;
import com.selteno.activity.MainActivity;
import com.selteno.fragment.bottomnavigation.Bottommainactivity;
import com.selteno.utils.AppSession;
import com.selteno.utils.Internet;
import com.selteno.utils.MyApplication;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 Sign-in (screen 5): email and password, checked by the server family the session selects (cloud:
 the token call; otherwise the legacy login.php form post). On success it fills the session values
 the other screens read and opens Bottommainactivity.
 */
public class FragLogin extends Fragment implements View.OnClickListener {

    private AppSession msession;
    private EditText Etemail, Etpassword;
    private TextView TVmessage;
    private ProgressDialog mBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_login, container, false);
        msession = AppSession.getInstance(getActivity());
        Etemail = (EditText) view.findViewById(R.id.Etemail);
        Etpassword = (EditText) view.findViewById(R.id.Etpassword);
        TVmessage = (TextView) view.findViewById(R.id.TVmessage);
        Etemail.setText(msession.getemail());
        ((TextView) view.findViewById(R.id.TVback)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.IVback)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.TVforgotpassword)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.BTlogin)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TVback:
            case R.id.IVback:
                ((MainActivity) getActivity()).popBackStack();
                break;
            case R.id.TVforgotpassword:
                ((MainActivity) getActivity()).displayScreen(9, null);
                break;
            case R.id.BTlogin:
                if (Etemail.getText().toString().trim().equals("") || Etpassword.getText().toString().equals("")) {
                    TVmessage.setText(R.string.strEnterEmailPassword);
                } else if (Internet.getInstance().internetConnectivity(getActivity())) {
                    TVmessage.setText("");
                    mBar = new ProgressDialog(getActivity(), R.style.MyTheme);
                    mBar.setCancelable(false);
                    mBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mBar.show();
                    if (msession.getCloudEC())
                        loginCloudUser();
                    else
                        postData();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private String url(String base) {
        return base.contains("https") ? base : "https://" + base.replaceFirst("^http://", "");
    }

    // Cloud: the token call with the user's credentials signs the user in.
    private void loginCloudUser() {
        final String email = Etemail.getText().toString().trim();
        final String password = Etpassword.getText().toString();
        StringRequest strReq = new StringRequest(Request.Method.POST, url(msession.getURL()) + "/v2/authtoken", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismiss();
                try {
                    JSONObject objects = new JSONObject(response);
                    msession.setECToken(objects.optString("access_token"));
                    msession.setECTokenTimeOut(Long.parseLong(objects.optString("expires_in")));
                    msession.setECTokenDateTime(new Date().getTime());
                    if (!objects.optString("ECUserID").equals("")) {
                        msession.setuserid(objects.optString("ECUserID"));
                        msession.setbeatuserid(objects.optString("ECUserID"));
                    }
                    signedIn(email, password);
                } catch (Exception e) {
                    TVmessage.setText(R.string.strLoginFailed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failed(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "client_credentials");
                params.put("site_key", "aabbccddee");
                params.put("ecuser_credentials", Base64.encodeToString(("ecslc:" + email + ":" + password).getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Basic " + MyApplication.getInstance().getApiAccessString());
                params.put("UserAgent", "SLCLogixServer/1.1");
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(strReq);
    }

    // Legacy: one form post, answered with flag and user_data like register.php.
    private void postData() {
        final String email = Etemail.getText().toString().trim();
        final String password = Etpassword.getText().toString();
        StringRequest strReq = new StringRequest(Request.Method.POST, url(msession.getURL()) + "/easycode/login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismiss();
                try {
                    JSONObject objects = new JSONObject(response);
                    if (objects.getInt("flag") == 1) {
                        JSONObject data = objects.getJSONObject("user_data");
                        msession.setuserid(data.optString("id"));
                        msession.setsessionid(data.optString("session_key"));
                        msession.setphonenumber(data.optString("phone_number"));
                        msession.setname(data.optString("first_name") + "  " + data.optString("last_name"));
                        if (!data.optString("site_key").equals("")) msession.setsitekey(data.optString("site_key"));
                        signedIn(data.optString("email"), password);
                    } else {
                        TVmessage.setText(objects.optString("message"));
                    }
                } catch (Exception e) {
                    TVmessage.setText(R.string.strLoginFailed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failed(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
                params.put("deviceToken", msession.getDeviceToken());
                params.put("code_type", "android");
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(strReq);
    }

    private void signedIn(String email, String password) {
        msession.setemail(email);
        msession.setpassword(password);
        msession.setlogin("yes");
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), Bottommainactivity.class));
            getActivity().finish();
        }
    }

    private void failed(VolleyError error) {
        dismiss();
        if (error instanceof NoConnectionError) {
            if (getActivity() != null) Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        } else {
            TVmessage.setText(R.string.strLoginFailed);
        }
    }

    private void dismiss() {
        try {
            mBar.dismiss();
        } catch (Exception e) {
        } finally {
            mBar = null;
        }
    }
}
