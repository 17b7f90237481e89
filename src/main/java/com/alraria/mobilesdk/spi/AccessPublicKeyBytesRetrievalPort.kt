/*
 * Declares a lookup returning the accesses that match given public key bytes.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.AccessModel

interface AccessPublicKeyBytesRetrievalPort {
    fun loadAccessesByPublicKeyBytes(publicKeyBytes: ByteArray): List<AccessModel>
}
