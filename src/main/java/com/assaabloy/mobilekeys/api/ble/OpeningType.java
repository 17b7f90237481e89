package com.assaabloy.mobilekeys.api.ble;

/**
 * How an opening was started. The order is fixed: statistics report the ordinal.
 */
public enum OpeningType {
    PROXIMITY,
    PROXIMITY_ENHANCED,
    MOTION,
    SEAMLESS,
    APPLICATION_SPECIFIC
}
