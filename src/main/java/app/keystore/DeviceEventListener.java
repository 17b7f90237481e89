/*
 * Callbacks receiving a ReaderDevice for status updates, messages and errors.
 */
package app.keystore;

public interface DeviceEventListener {
    void onStatusUpdate(ReaderDevice deviceInfo);
    void onMessageReceived(ReaderDevice deviceInfo);
    void onErrorOccurred(ReaderDevice deviceInfo);
}
