package app.keystore;

public interface SessionListener {

    void onStatus(String keyId, int keyType);

    void onEvent(ErrorConstants.ConfigCode code);

    void onResult(ErrorConstants status);

    void onMessage(String message);

    void onComplete();

    /** A report of the mobile keys' own (endpoint set-up, errors) goes where every report goes. */
    default void publish(ErrorConstants event) {
        onResult(event);
    }

    default void postReadbackEvent(ReadbackEvent.Type type) {
        onResult(new ReadbackEvent(type));
    }
}
