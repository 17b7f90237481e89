package com.assaabloy.mobilekeys.api;

import android.content.Context;

import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

import app.keystore.AppSettings;
import app.keystore.CommandPacket;
import app.keystore.ConnectionContext;
import app.keystore.DeviceInfo;
import app.keystore.EndpointResolver;
import app.keystore.EndpointStore;
import app.keystore.ErrorConstants;
import app.keystore.FilterConfig;
import app.keystore.HttpApiClient;
import app.keystore.InvitationEnvironment;
import app.keystore.MobileKeyManager;
import app.keystore.MobileKeysCache;
import app.keystore.NetworkReaderImpl;
import app.keystore.PreferenceStore;
import app.keystore.ReaderConnectionManager;
import app.keystore.SdkLoader;
import app.keystore.SessionFactory;
import app.keystore.SessionManager;
import app.keystore.SessionListener;
import app.keystore.TaskRunner;
import app.keystore.ThreadChecker;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

/**
 * The entry point of the mobile keys SDK: one instance per process. {@link #initialize} takes the
 * application's configuration and builds the SDK's object graph once (a second call keeps the first
 * configuration); {@link #getMobileKeys()} ({@code app.keystore.MobileKeysCache} on
 * {@code BaseMobileKeys} and {@code ConnectionContext}) and {@link #getReaderConnectionController()}
 * ({@code app.keystore.ReaderConnectionManager}) hand out its two public faces. Callers read
 * {@link #isInitialized()} before they use them, so it reports whether the graph was built.
 * <p>
 * The parts that reach the vault, the phone's stored settings and the enrolment server are loaded on
 * first use ({@code SdkLoader}): the vault through {@code ConnectionContext}, the phone's settings
 * ({@code PreferenceStore}) and the server's client ({@code HttpApiClient}) when first called.
 */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();
    /** How long an NFC session may stay idle: this build's choice, the SDK's default is not in the tree. */
    private static final int NFC_TIMEOUT_MS = 5000;
    private static final int NETWORK_TIMEOUT_MS = 5000;
    /**
     * The statistics listener: the SDK's (MixpanelTracker) and the one that ignores reports
     * (LogAdapter) are not in the build yet, so reports are dropped here.
     */
    private static final SessionListener STATISTICS_OFF = new SessionListener() {
        @Override
        public void onStatus(String keyId, int keyType) {
        }

        @Override
        public void onEvent(ErrorConstants.ConfigCode code) {
        }

        @Override
        public void onResult(ErrorConstants status) {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onComplete() {
        }
    };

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
        final Context appContext = this.context;

        SdkLoader sdkLoader = new SdkLoader(() -> {
            // The vault (SeosSecureElement on its store, made by SessionOpener.createSession) is not in
            // the build yet: its KeyStoreManager is missing, and it names the card-side ObjectValidator.
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, "the vault's store is not in the build");
        });
        ConnectionContext connectionContext = new ConnectionContext(sdkLoader.getService(), sdkLoader);
        DeviceInfo deviceInfo = SdkLoader.deferred(DeviceInfo.class, () -> new PreferenceStore(appContext));
        FilterConfig filterConfig = SdkLoader.deferred(FilterConfig.class,
                () -> new HttpApiClient(InvitationEnvironment.ALL_ENVIRONMENTS));
        SessionFactory sessionFactory = SdkLoader.deferred(SessionFactory.class, () -> {
            // ReaderSessionFactory2 (the start-up session's steps) is not in the build yet.
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, "the start-up session is not in the build");
        });
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mobileKeys = new MobileKeysCache(
                connectionContext,
                new TaskRunner(Executors.newSingleThreadExecutor(), mainHandler),
                apiConfiguration,
                new ConcurrentLinkedQueue<CommandPacket>(),
                STATISTICS_OFF,
                new EndpointStore(appContext),
                deviceInfo,
                new AppSettings(),
                sessionFactory,
                new MobileKeyManager(connectionContext),
                mainHandler::post,
                new EndpointResolver(connectionContext, deviceInfo, apiConfiguration.environment()),
                filterConfig,
                new ThreadChecker());
        readerConnectionController = new ReaderConnectionManager(appContext, scanConfiguration,
                new NfcParameters(NFC_TIMEOUT_MS),
                SdkLoader.deferred(NetworkReaderController.class, () -> new NetworkReaderImpl(
                        new NetworkParameters(NETWORK_TIMEOUT_MS, NETWORK_TIMEOUT_MS),
                        SessionManager.getInstance(appContext))));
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
