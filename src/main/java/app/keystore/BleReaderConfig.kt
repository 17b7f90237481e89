/*
 * Supplies fixed BLE scan, connection and APDU transfer settings for a reader by implementing both
 * BeaconConfig and ConnectionPolicy2, mostly with literal return values; only the protocol ids
 * come from the constructor. createScanFilter is the one member that combines others: it reads the
 * four RSSI getters and getOpeningTypes into a ScanResult2, then wraps that in a ScanFilter2 under
 * a new random UUID. No member changes state, so calls may come in any order.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.util.UUID

/**
 * BLE reader connection configuration for proximity opening.
 */
class BleReaderConfig(
    private val protocolIds: List<Int>
) : BeaconConfig ,
    ConnectionPolicy2 {

    /**
     * Hands back the same list reference given to the constructor, so later changes a caller makes
     * to a mutable list passed in show through here.
     */
    override fun getProtocolIds() = protocolIds

    override fun getMaxPayloadSize() = 302

    override fun getMaxRetries() = 2

    override fun getApduTimeout() = 500

    override fun getApduFragmentTimeout() = 100

    override fun physicalFlags() = 0

    override fun getConnectionPriority() = 0

    override fun getScanMode() = 0

    override fun getAdvertisingMode() = 0

    override fun isLoggingEnabled() = true

    override fun isSecure() = false

    override fun isLegacyMode() = false

    override fun getEotPayload() = ByteArray(0)

    override fun isFilterEnabled() = true

    override fun getDisconnectionTimeout() = 5000

    override fun getLocalName() = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c600b).toChar(),
        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60b0).toChar())

    override fun getAddress(): String? = null

    override fun getAlias() = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05003).toChar(),
        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05064).toChar())

    override fun getMaxConnections() = 2

    override fun getServiceName() = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0507f).toChar(),
        (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aa9.toInt()).toChar())

    override fun getExtraInfo(): String? = null

    override fun isBondable() = false

    override fun getSecondaryName(): String? = null

    override fun shouldNegotiateMtu() = true

    override fun transportFlags() = 0

    override fun getScanDuration() = 1000L

    override fun getConnectionTimeout() = 2000

    override fun autoConnect() = false

    /**
     * Every call creates a new ScanFilter2 with its own UUID.randomUUID() value, so two filters
     * built from one config differ in uuid while sharing the same thresholds and opening types.
     */
    fun createScanFilter(): ScanFilter2 {
        // Build a scan result from the configured signal thresholds
        val scanResult = ScanResult2(
            scanResultType = 1,
            strongRssi = getStrongRssi(),    // -39 dBm
            nearRssi = getNearRssi(),        // -65 dBm
            rssiThreshold = getRssiThreshold(), // -65 dBm
            farRssi = getFarRssi(),          // -75 dBm
            hasCard = false,
            hasMobile = false,
            hasStationary = false,
            hasPortable = false,
            hasLocal = false,
            unlockStatus = null,
            keyState = null,
            components = null,
            timeStamp = null,
            openingTypes = getOpeningTypes()  // PROXIMITY only
        )

        // Random id with empty filter fields
        return ScanFilter2(
            uuid = UUID.randomUUID(),
            scanResult = scanResult,
            uuidFilter = "",
            filter = 0
        )
    }

    /**
     * The RSSI levels run from strongest to weakest as strong -39, near -65, far -75. The
     * threshold is set equal to the near value of -65.
     */
    override fun getNearRssi() = -65

    override fun getStrongRssi() = -39

    override fun getFarRssi() = -75

    override fun getRssiThreshold() = -65

    /**
     * This is a one-element set, and createScanFilter copies it into every filter it builds.
     */
    override fun getOpeningTypes(): Set<OpeningType> = setOf(OpeningType.PROXIMITY)
}
