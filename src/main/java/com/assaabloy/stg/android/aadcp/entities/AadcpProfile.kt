/*
 * Represents a profile name and version, built from a protocol Profile by copying its name and its
 * major and minor numbers.
 */
package com.assaabloy.stg.android.aadcp.entities

import com.assaabloy.stg.aadcp.thingrpc.common.Profile
import com.assaabloy.stg.android.util.Version

data class AadcpProfile(val name: String, val version: Version) {
    companion object {
        fun fromGetProfile(data: Profile): AadcpProfile =
                AadcpProfile(data.name, Version(data.version.major, data.version.minor))
    }
}
