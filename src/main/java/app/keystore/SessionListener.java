package app.keystore;

public interface SessionListener {

    void onStatus(String keyId, int keyType);

    void onEvent(ErrorConstants.ConfigCode code);

    void onResult(ErrorConstants status);

    void onMessage(String message);

    void onComplete();
}
