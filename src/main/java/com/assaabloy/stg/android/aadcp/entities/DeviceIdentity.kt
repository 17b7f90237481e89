/*
 * Holds a device's signature, optional certificate, public key and certificate type. These values
 * are built from a GetDeviceIdentity response, whose type is widened to Long and matched against
 * the enum values.
 */
package com.assaabloy.stg.android.aadcp.entities

import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetDeviceIdentity

class DeviceIdentity(val signature: ByteArray, val certificate: ByteArray?,
                     val publicKey: ByteArray, val type: Type?) {

    enum class Type(val value: Long) {
        X509DEREncoding(1),
        UNKNOWN(-1)
    }

    companion object {
        fun fromGetDeviceIdentityResponse(data: GetDeviceIdentity.Response): DeviceIdentity {
            return DeviceIdentity(data.signature,
                    data.certificate, data.publicKey, data.type.toLong().toCertificateType())
        }
    }
}

/**
 * A value of 1 yields X509DEREncoding, while null or an unmatched number such as 2 yields UNKNOWN.
 */
internal fun Long?.toCertificateType(): DeviceIdentity.Type {
    DeviceIdentity.Type.values().forEach {
        val type_int = it.value
        if (this != null && type_int == this) {
            return it
        }
    }
    return DeviceIdentity.Type.UNKNOWN
}
