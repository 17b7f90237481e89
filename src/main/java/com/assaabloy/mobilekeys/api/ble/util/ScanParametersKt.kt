package com.assaabloy.mobilekeys.api.ble.util

import app.keystore.BeaconConfig
import java.util.UUID
import kotlin.sequences.emptySequence

/**
 * Service UUIDs of all locks; UWB service UUIDs are included only when UWB ranging is enabled.
 */
val BeaconConfig.allServiceUuids: List<UUID>
    get() {
        // Fetched once and walked twice, so both passes use the same map. Two locks with UWB on
        // give four UUIDs: both service UUIDs, then both UWB ones.
        val sequence = lockServiceCodeUuids().values.asSequence()
        return sequence
            .map { it.serviceUuid }
            .plus( if(isUwbRangingEnabled) sequence.map { it.uwbServiceUuid } else emptySequence() )
            .toList()
    }

/**
 * Service to characteristic UUID mapping; UWB pairs are included only when UWB ranging is enabled.
 */
val BeaconConfig.allUuidPairs: Map<UUID, UUID>
    get() {
        // On duplicate keys, toMap keeps the later UWB pair.
        val sequence = lockServiceCodeUuids().values.asSequence()
        return sequence
            .map { it.serviceUuid to it.characteristicUuid  }
            .plus( if(isUwbRangingEnabled) sequence.map { it.uwbServiceUuid to it.uwbCharacteristicUuid } else emptySequence() )
            .toMap()
    }

@Deprecated("Delete before release")
var unsafe_useObsoleteUwbScanning: Boolean = false
