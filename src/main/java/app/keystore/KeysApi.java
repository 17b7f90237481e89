package app.keystore;

/**
 * The mobile keys as the vault's storage reports to them: the listener that takes its statistics
 * reports ({@code SecureDataStorage}). Written from its callers.
 */
public interface KeysApi {
    SessionListener getDeviceAddress();
}
