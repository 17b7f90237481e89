package com.alraria.mobilesdk.api.model

/**
 * - Information about a lock discovered during a scan.
 * - [address] is the discovered lock's address.
 * - [name] is the discovered lock's public name.
 * - [isClaimed] is a boolean flag indicating whether the discovered lock has already been claimed or not.
 * - [publicKeyBytes] The lock's public key bytes.
 * - [accesses] The lock's accesses.
 * - [certificateState] is the state of the discovered lock's certificate.
 */
data class DiscoveredLock(
    val address: String,
    val name: String?,
    val isClaimed: Boolean,
    val publicKeyBytes: ByteArray,
    val accesses: List<Access>,
    val certificateState: CertificateState
) {

    // Compares the key bytes by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DiscoveredLock

        if (address != other.address) return false
        if (name != other.name) return false
        if (isClaimed != other.isClaimed) return false
        if (!publicKeyBytes.contentEquals(other.publicKeyBytes)) return false
        // Relies on Access.equals, so key bytes inside accesses are compared by content. Order of
        // accesses matters.
        if (accesses != other.accesses) return false
        return certificateState == other.certificateState
    }

    /**
     * Keeps the equals contract: same fields, with the key bytes hashed by content.
     */
    override fun hashCode(): Int {
        var result = address.hashCode()
        // A null name contributes 0, so locks without a public name can still be hashed.
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + isClaimed.hashCode()
        result = 31 * result + publicKeyBytes.contentHashCode()
        result = 31 * result + accesses.hashCode()
        result = 31 * result + certificateState.hashCode()
        return result
    }
}
