package app.keystore;

public interface DeviceEventListener {
    void onStatusUpdate(Beacon2 deviceInfo);
    void onMessageReceived(Beacon2 deviceInfo);
    void onErrorOccurred(Beacon2 deviceInfo);
}
