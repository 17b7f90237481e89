package com.assaabloy.mobilekeys.api.network;

import android.net.Uri;

/**
 * Opens readers reached over the network (implemented by {@code app.keystore.NetworkReaderImpl}).
 */
public interface NetworkReaderController {
    NetworkParameters networkConfiguration();

    void openNetworkReader(Uri uri);

    boolean openNetworkReaderSynchronous(Uri uri);
}
