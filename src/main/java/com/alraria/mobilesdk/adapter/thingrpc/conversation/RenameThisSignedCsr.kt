/*
 * Defines the payloads for having a lock sign a certificate signing request. Request sends the
 * request details, serial number and signature. Response returns the signed request with its own
 * signature, which SignLockCsrConversation wraps into a CsrModel.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable

class RenameThisSignedCsr : ThingRpcSerializable {
    class Response : ThingRpcSerializable {
        /**
         * Both fields default to empty arrays, so a reply that leaves them unset gives empty
         * values rather than nulls.
         */
        val signedCSR = ByteArray(0)
        val signature = ByteArray(0)
    }

    data class Request(
        val certificateRequestDetails: ByteArray,
        val serialNumber: ByteArray,
        val signature: ByteArray
    ) : ThingRpcSerializable {
        /**
         * Compares all three arrays by content instead of by reference.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Request

            if (!certificateRequestDetails.contentEquals(other.certificateRequestDetails)) return false
            if (!serialNumber.contentEquals(other.serialNumber)) return false
            if (!signature.contentEquals(other.signature)) return false

            return true
        }

        /**
         * Combines the content hashes with the usual multiply-by-31 step, so it stays consistent
         * with equals.
         */
        override fun hashCode(): Int {
            var result = certificateRequestDetails.contentHashCode()
            result = 31 * result + serialNumber.contentHashCode()
            result = 31 * result + signature.contentHashCode()
            return result
        }
    }
}
