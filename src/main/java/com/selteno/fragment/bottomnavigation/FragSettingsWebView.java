/*
 * Opens a payment page inside a WebView, taking the address from the payment_link argument.
 * onCreateView sets up the host toolbar and, when online, passes the address to startWebView.
 * startWebView installs a client that keeps navigation inside the view and shows a spinner while
 * pages load. The client stores its dialog in pageLoader so that onDestroyView can close it if the
 * view goes away during a load.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selteno.R;
import com.selteno.utils.Internet;

public class FragSettingsWebView extends Fragment {
    private WebView mwebview;
    private String strwebsite = "";
    /**
     * Shares the client's current dialog with onDestroyView, which would otherwise have no
     * reference to it.
     */
    private ProgressDialog pageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_webview, container, false);

        ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.strPayment);
        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.GONE);

        Bundle payment = getArguments();
        if (payment != null && payment.containsKey("payment_link")) {
            strwebsite = payment.getString("payment_link");
        }

        if (Internet.getInstance().internetConnectivity(getActivity())) {
            mwebview = (WebView) view.findViewById(R.id.webview);
            // Colour 0 is fully transparent, so the layout's background shows through.
            mwebview.setBackgroundColor(0);
            startWebView(strwebsite);
        } else {
            mwebview = (WebView) view.findViewById(R.id.webview);
            mwebview.setBackgroundColor(0);
            // When offline the view is still set up, but nothing is loaded.
            Toast.makeText(getActivity(), this.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        }
        return view;
    }


    private void startWebView(String strweb) {
        WebViewClient webViewClient = new WebViewClient() {
            ProgressDialog progressDialog;
            //Without this method, links open in an external browser instead of the webview
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in this same view; returning true tells WebView the app has
                // handled it.
                view.loadUrl(url);

                return true;
            }
            //Show loader on url load
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A dialog is created only when none is held, so a redirect or a page that starts
                // again does not stack a second spinner.
                if (progressDialog == null) {
                    FragmentActivity a = getActivity();
                    // isAdded stops a dialog from being shown after the fragment has left its
                    // activity.
                    if (a != null && isAdded()) {
                        progressDialog = new ProgressDialog(a, R.style.MyTheme);
                        progressDialog.setCancelable(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.show();
                        pageLoader = progressDialog;
                    }
                }
            }

            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog != null) {
                        // The reference is cleared only when the dialog was still showing, which
                        // lets the next page start create a new one.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };
        mwebview.setWebViewClient(webViewClient);
        WebSettings webSettings = mwebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if(!strweb.contains("http")){
            String siteURL = "https://" + strweb;
            strweb=siteURL;
        }
        mwebview.loadUrl(strweb);
    }

    @Override
    public void onDestroyView() {
        // Closes a spinner left over from a load that is still in progress, so it does not outlive
        // the view.
        if (pageLoader != null && pageLoader.isShowing()) {
            pageLoader.dismiss();
        }
        super.onDestroyView();
    }

}
