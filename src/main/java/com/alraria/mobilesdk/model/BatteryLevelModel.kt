package com.alraria.mobilesdk.model

public enum class BatteryLevelModel(
    public val value: Int,
) {
    LOW(0),
    HIGH(1),
    UNKNOWN(2),
    ;

    public companion object {
        /**
         * isLow indicates if the Battery level is low or not. if not it indicates it is high
         */
        public fun fromBoolean(
            isLow: Boolean,
        ): BatteryLevelModel {
            // A Boolean maps only to LOW or HIGH. UNKNOWN is never returned here.
            return if (isLow) {
                LOW
            } else {
                HIGH
            }
        }
    }
}
