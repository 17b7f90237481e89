package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/**
 * The entry point of the mobile keys SDK: one instance per process. {@link #initialize} takes the
 * application's configuration and builds the SDK's object graph once; {@link #getMobileKeys()} and
 * {@link #getReaderConnectionController()} hand out its two public faces. Callers read
 * {@link #isInitialized()} before they use them, so it reports whether the graph was built.
 * <p>
 * The graph's classes ({@code app.keystore.MobileKeysCache} on {@code BaseMobileKeys} and
 * {@code ConnectionContext}, {@code ReaderConnectionManager}) are not in the build yet (see the
 * README), so {@code initialize} only keeps the configuration for now.
 */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private Context context;
    private ApiConfiguration apiConfiguration;
    private ScanConfiguration scanConfiguration;
    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        if (isInitialized()) {
            return;
        }
        // The SDK keeps the application context: an activity's context would leak.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiConfiguration = apiConfiguration;
        this.scanConfiguration = scanConfiguration;
    }

    public synchronized boolean isInitialized() {
        return mobileKeys != null && readerConnectionController != null;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
