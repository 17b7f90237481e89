/*
 * Defines the request and response payloads for installing a certificate on a lock over ThingRpc.
 * Request carries three byte arrays, and Response reports one success flag.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable

class InstallLockCertificate: ThingRpcSerializable {
    class Response: ThingRpcSerializable {
        var success: Boolean = false
            /**
             * Defaults to false, and only this class can assign it from Kotlin code.
             */
            private set
    }

    data class Request(
        val certificate: ByteArray,
        val serialNumber: ByteArray,
        val signature: ByteArray
    ): ThingRpcSerializable {
        /**
         * Compares the arrays by content, since a data class would otherwise compare array fields
         * by reference.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Request

            if (!certificate.contentEquals(other.certificate)) return false
            if (!serialNumber.contentEquals(other.serialNumber)) return false
            if (!signature.contentEquals(other.signature)) return false

            return true
        }

        /**
         * Hashes each array's content in declaration order, so requests that are equal under
         * equals also hash alike.
         */
        override fun hashCode(): Int {
            var result = certificate.contentHashCode()
            result = 31 * result + serialNumber.contentHashCode()
            result = 31 * result + signature.contentHashCode()
            return result
        }
    }
}
