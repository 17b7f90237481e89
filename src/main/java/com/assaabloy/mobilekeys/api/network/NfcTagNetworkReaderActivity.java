package com.assaabloy.mobilekeys.api.network;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

/**
 * Started by an NFC tag that carries a network reader's URL: opens that reader through the SDK's
 * reader connection controller, while network openings via NFC are enabled, and closes at once.
 */
public class NfcTagNetworkReaderActivity extends Activity {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        NfcTagNetworkReaderActivity.enabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri url = getIntent().getData();
        MobileKeysApi api = MobileKeysApi.getInstance();
        if (enabled && url != null && api.isInitialized()) {
            api.getReaderConnectionController().openNetworkReader(url.toString());
        }
        finish();
    }
}
