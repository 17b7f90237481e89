package com.assaabloy.mobilekeys.api.ble;

/**
 * Decides when readers are opened. The scan hands each trigger its scanner when it starts.
 */
public abstract class OpeningTrigger {

    public enum ConnectionMode {
        BLE_ONLY,
        NETWORK_ONLY
    }

    /**
     * Whether a reader that supports it is opened over the network.
     */
    public interface NetworkCondition {
        boolean shoudlUseNetwork(Reader reader);
    }

    private BleScanner scanner;

    void attach(BleScanner scanner) {
        this.scanner = scanner;
    }

    protected BleScanner scanner() {
        return scanner;
    }

    public ConnectionMode getConnectionMode() {
        return ConnectionMode.BLE_ONLY;
    }

    public NetworkCondition getNetworkCondition() {
        return null;
    }

    public boolean failedNetworkShouldFallbackToBle() {
        return false;
    }
}
