package com.assaabloy.mobilekeys.api.tsm;

/**
 * A key the application hands to the endpoint set-up for its AKE exchange.
 */
public class SetupAkeKey {
    private final byte[] key;

    public SetupAkeKey(byte[] key) {
        this.key = key;
    }

    /**
     * The key bytes (called under this name by the set-up).
     */
    public byte[] е043504350435е0435е() {
        return key;
    }
}
