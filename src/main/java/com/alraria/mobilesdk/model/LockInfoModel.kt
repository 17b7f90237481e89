/*
 * Snapshot of a lock's firmware, hardware, clock, battery and lock state, with hand-written
 * equality over all five fields.
 */
package com.alraria.mobilesdk.model

import com.alraria.mobilesdk.adapter.android.room.HashUtils

data class LockInfoModel(
    val firmwareVersion: String,
    val hardwareVersion: String,
    val lockTime: Long,
    val batteryLevel: BatteryLevelModel,
    val lockState: LockStateModel,
) {

    /**
     * Must return the same value for objects that equals treats as equal, so it hashes the same
     * five fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = firmwareVersion.hashCode()
        // The helper folds hardwareVersion into the running hash and already applies the next multiplier
        result = HashUtils.combineHash(hardwareVersion, 31 * result, 31)
        // Added without a further multiply, since the previous step has already scaled the running
        // value.
        result += lockTime.hashCode()
        result = 31 * result + batteryLevel.hashCode()
        result = 31 * result + lockState.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LockInfoModel) return false

        if (firmwareVersion != other.firmwareVersion) return false
        if (hardwareVersion != other.hardwareVersion) return false
        if (lockTime != other.lockTime) return false
        if (batteryLevel != other.batteryLevel) return false
        if (lockState != other.lockState) return false

        return true
    }
}
