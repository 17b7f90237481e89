/*
 * Declares the reply type read by the certificate info call; its fields start as empty strings and
 * a Date made at construction.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable
import java.util.Date

class CertificatesInfo : ThingRpcSerializable {
    class Response : ThingRpcSerializable {
        val commonName: String = ""
        val profile: String = ""
        val serialNumber: String = ""
        val validTo: Date = Date()
    }
}
