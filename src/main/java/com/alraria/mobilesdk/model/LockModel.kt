/*
 * Describes a lock by address, claim flag and advertised key bytes, and converts it to a
 * DiscoveredLock. The DiscoveredLock's certificate state comes from comparing those bytes with an
 * issued certificate's key.
 */
package com.alraria.mobilesdk.model

import com.alraria.mobilesdk.api.model.CertificateState
import com.alraria.mobilesdk.api.model.DiscoveredLock

data class LockModel(
    val address: String,
    val isClaimed: Boolean,
    val publicKeyBytes: ByteArray,
) {
    /**
     * Shortcut with no name, no accesses and no certificate, so the resulting state is UP_TO_DATE.
     */
    fun toUnnamedLock(): DiscoveredLock =
        toDiscoveredLock()

    fun toDiscoveredLock(
        name: String? = null,
        accesses: List<AccessModel> = listOf(),
        lockCertificate: LockCertificate? = null
    ): DiscoveredLock =
        DiscoveredLock(
            address,
            name,
            isClaimed,
            publicKeyBytes,
            accesses.map { it.toAccess() },
            getStateFromCertificate(lockCertificate)
        )

    private fun getStateFromCertificate(lockCertificate: LockCertificate?) = if (lockCertificate == null) {
        CertificateState.UP_TO_DATE
    } else {
        // There is no else branch, so a new LockCertificate implementation will not compile until
        // it gets a case here.
        when (lockCertificate) {
            is AwaitingCsrModel -> CertificateState.PENDING
            is IssuingCertificateModel -> CertificateState.ISSUING
            is IssuedCertificateModel -> {
                // The lock advertises only the first 4 bytes of its public key
                val lockPublicKeyPrefixFromCertificate =
                    lockCertificate.publicKey.encoded.take(4)
                        .toByteArray()
                // contentEquals also compares lengths, so only a 4-byte publicKeyBytes can match.
                // For example, 4 matching bytes give UP_TO_DATE, while a 65-byte array gives
                // READY_FOR_INSTALL.
                if (publicKeyBytes.contentEquals(lockPublicKeyPrefixFromCertificate)) {
                    CertificateState.UP_TO_DATE
                } else {
                    CertificateState.READY_FOR_INSTALL
                }
            }
        }
    }

    /**
     * Overridden because data-class equality would compare the ByteArray by reference rather than
     * by content.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LockModel

        if (address != other.address) return false
        if (isClaimed != other.isClaimed) return false
        if (!publicKeyBytes.contentEquals(other.publicKeyBytes)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + isClaimed.hashCode()
        result = 31 * result + publicKeyBytes.contentHashCode()
        return result
    }
}
