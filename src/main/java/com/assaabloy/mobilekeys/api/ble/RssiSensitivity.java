package com.assaabloy.mobilekeys.api.ble;

/**
 * How readily a reader's signal counts as near enough.
 */
public enum RssiSensitivity {
    NORMAL
}
