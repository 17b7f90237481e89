package app.keystore;

import com.assaabloy.mobilekeys.api.ble.Device;

/**
 * Encapsulates the connection state of a BLE device.
 */
public class BleDevice extends Device {

    private boolean connected;

    public BleDevice(String deviceName, String deviceAddress) {
        super(deviceName, deviceAddress);
    }

    /**
     * Is the given device connected?
     *
     * @return is this device connected
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Sets the connection state of this device.
     *
     * @param connected new connection state of this device
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
