/*
 * Shows either a payment page or a general web site in a WebView, chosen by the payment_link or
 * web_link argument; payment_link wins when both are set, and each sets its own toolbar title.
 * When online, startWebView installs a client that keeps links inside the view and shows a spinner
 * while resources load. pageLoader lets onDestroyView dismiss that spinner if the view goes away
 * during a load. The address is loaded exactly as given, with no scheme added.
 */
package com.selteno.fragment.bottomnavigation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selteno.R;
import com.selteno.utils.Internet;

public class FragWebView extends Fragment {
    private WebView mwebview;
    /**
     * Stays empty when neither key is present, and in that case the toolbar title is left
     * unchanged.
     */
    private String strwebsite = "";
    private ProgressDialog pageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_webview, container, false);

        ((Bottommainactivity) getActivity()).IVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVback.setVisibility(View.VISIBLE);
        ((Bottommainactivity) getActivity()).TVedit.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVdone.setVisibility(View.GONE);
        ((Bottommainactivity) getActivity()).TVlogout.setVisibility(View.GONE);

        Bundle payment = getArguments();
        if (payment != null && payment.containsKey("payment_link")) {
            strwebsite = payment.getString("payment_link");
            ((Bottommainactivity) getActivity()).TVtitle.setText(R.string.strPayment);
        } else if (payment != null && payment.containsKey("web_link")) {
            strwebsite = payment.getString("web_link");
            ((Bottommainactivity) getActivity()).TVtitle.setText("Web Site");
        }

        if (Internet.getInstance().internetConnectivity(getActivity())) {
            mwebview = (WebView) view.findViewById(R.id.webview);
            // Colour 0 is fully transparent, so the layout's background shows through.
            mwebview.setBackgroundColor(0);
            startWebView(strwebsite);
        } else {
            mwebview = (WebView) view.findViewById(R.id.webview);
            mwebview.setBackgroundColor(0);
            Toast.makeText(getActivity(), this.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        }
        return view;
    }


    private void startWebView(String strweb) {
        WebViewClient webViewClient = new WebViewClient() {

            ProgressDialog progressDialog;
            //Without this method, links open in an external browser instead of the webview
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Keeps navigation inside this view; returning true tells WebView the link has
                // been handled.
                view.loadUrl(url);

                return true;
            }

            //Show loader on url load

            public void onLoadResource(WebView view, String url) {
                // onLoadResource fires for every resource on a page, so the null check limits it
                // to one dialog per load and skips creation once the fragment is detached.
                if (progressDialog == null && getActivity() != null) {
                    progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                    progressDialog.setCancelable(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    pageLoader = progressDialog;
                }

            }

            public void onPageFinished(WebView view, String url) {
                try {
                    // If no resource created a dialog, progressDialog is null here, and the
                    // resulting exception is caught and printed; the reference is cleared only
                    // when a dialog was showing.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };


        mwebview.setWebViewClient(webViewClient);

        WebSettings webSettings = mwebview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The address goes to the WebView unchanged, so the argument must carry its own scheme.
        mwebview.loadUrl(strweb);

    }

    @Override
    public void onDestroyView() {
        // Closes a spinner still showing from an unfinished load before the view is destroyed.
        if (pageLoader != null && pageLoader.isShowing()) {
            pageLoader.dismiss();
        }
        super.onDestroyView();
    }

}
