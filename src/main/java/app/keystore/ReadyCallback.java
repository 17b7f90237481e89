package app.keystore;

/**
 * Told when a {@link MobileKeysConnection} is ready.
 */
public interface ReadyCallback {
    void onReady();
}
