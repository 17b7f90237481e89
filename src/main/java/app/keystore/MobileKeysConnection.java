package app.keystore;

/**
 * The SDK's connection: whether it is up, a callback for when it becomes ready, and a way to connect.
 */
public interface MobileKeysConnection {
    boolean isConnected();

    void addReadyCallback(ReadyCallback callback);

    void connect();
}
