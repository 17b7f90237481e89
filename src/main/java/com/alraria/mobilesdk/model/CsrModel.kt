/*
 * Bundles a CSR with its certificate id and signature, and compares, hashes and prints by all
 * three fields.
 */
package com.alraria.mobilesdk.model

import java.util.UUID

/**
 * CsrModel holds a CSR together with its certificate id and signature.
 */
class CsrModel(
    val certificateId: UUID,
    val csr: Csr,
    val signature: Signature
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CsrModel) return false
        if (certificateId != other.certificateId) return false
        if (csr != other.csr) return false
        if (signature != other.signature) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash combines the same three fields that equals checks, in the same order, so equal
        // models get equal hashes.
        var result = certificateId.hashCode()
        result = 31 * result + csr.hashCode()
        result = 31 * result + signature.hashCode()
        return result
    }

    override fun toString(): String {
        return "CsrModel(certificateId=$certificateId, csr=$csr, signature=$signature)"
    }
}
