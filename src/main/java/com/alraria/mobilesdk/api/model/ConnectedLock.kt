/*
 * Holds the details of a connected lock as a Java-serializable value. Equality and hashing are
 * written out by hand so that two instances holding equal key bytes compare and hash alike.
 */
package com.alraria.mobilesdk.api.model

import java.io.Serializable

/**
 * A description of a connected lock.
 */
data class ConnectedLock internal constructor(
    val address: String,
    val isClaimed: Boolean,
    val publicKeyBytes: ByteArray,
    val firmwareVersion: String,
    val hardwareVersion: String,
    val time: Long,
    val batteryLevel: BatteryLevel,
    val initialLockState: LockState
) : Serializable {

    // Compares the key bytes by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // The class check above guarantees this cast cannot fail.
        other as ConnectedLock

        if (address != other.address) return false
        if (isClaimed != other.isClaimed) return false
        if (!publicKeyBytes.contentEquals(other.publicKeyBytes)) return false
        if (firmwareVersion != other.firmwareVersion) return false
        if (hardwareVersion != other.hardwareVersion) return false
        if (time != other.time) return false
        if (batteryLevel != other.batteryLevel) return false
        return initialLockState == other.initialLockState
    }

    /**
     * Mixes the same eight fields as equals, multiplying by 31 at each step, so equal instances
     * always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + isClaimed.hashCode()
        result = 31 * result + publicKeyBytes.contentHashCode()
        result = 31 * result + firmwareVersion.hashCode()
        result = 31 * result + hardwareVersion.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + batteryLevel.hashCode()
        result = 31 * result + initialLockState.hashCode()
        return result
    }

    companion object {
        /**
         * Java serialization checks this fixed value, so changing it stops streams written with
         * value 1 from deserializing.
         */
        private const val serialVersionUID: Long = 1
    }

}
