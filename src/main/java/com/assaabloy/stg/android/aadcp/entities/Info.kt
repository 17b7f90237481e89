/*
 * Holds a serializable snapshot of a device's claim state, name, description, model, versions and
 * public signing key. The snapshot is built from a GetInfo response by fromGetInfoResponse, which
 * maps the fields across, inverts the unclaimed flag and substitutes 0.0.0 for versions it cannot
 * read.
 */
package com.assaabloy.stg.android.aadcp.entities

import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetInfo
import com.assaabloy.stg.android.util.ImmutableByteArray
import com.assaabloy.stg.android.util.Version
import java.io.Serializable

class Info (
    val isClaimed: Boolean,
    val name: String,
    val description: String,
    val model: String,
    val firmwareVersion: Version?,
    val buildInfo: String,
    val version: Version,
    publicSigningKeyBytes: ByteArray
) : Serializable {
    /**
     * The incoming bytes are copied before wrapping, so later writes to the caller's array do not
     * change the stored key.
     */
    val publicSigningKey: ImmutableByteArray = ImmutableByteArray(*publicSigningKeyBytes.copyOf())

    companion object {
        fun fromGetInfoResponse(data: GetInfo.Response): Info {
            val about = data.about()

            // Use a default 0.0.0
            var version: Version
            try {
                // Any exception while reading the protocol version falls back to 0.0.0 instead of
                // failing the whole conversion.
                version = Version(data.protVersion().major, data.protVersion().minor)
            } catch (e: Exception) {
                version = Version(0, 0, 0)
            }
            var fwVersion: Version
            try {
                // Only IllegalArgumentException is caught here, so other exceptions from parsing
                // reach the caller; an unparsable string still yields a non-null 0.0.0.
                fwVersion = Version.parse(about.firmwareVersion)
            } catch (e: IllegalArgumentException) {
                fwVersion = Version(0, 0, 0)
            }
            return Info(
                !data.isUnclaimed, data.name, data.description,
                about.model, fwVersion, about.buildInfo, version, data.pub
            )
        }
    }

    override fun toString(): String {
        return "Info{" +
                "publicSigningKey=" + publicSigningKey +
                ", name='" + name + '\''.toString() +
                ", description='" + description + '\''.toString() +
                ", claimed=" + isClaimed +
                ", model='" + model + '\''.toString() +
                ", firmwareVersion='" + firmwareVersion + '\''.toString() +
                ", buildInfo='" + buildInfo + '\''.toString() +
                ", version='" + version + '\''.toString() + '}'.toString()
    }
}
