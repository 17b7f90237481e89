package app.keystore

import com.assaabloy.seos.access.domain.KeyNumber
import com.assaabloy.seos.access.domain.Oid

/**
 * Looks up the key numbers for a given OID.
 */
class KeyNumberLookup(
    private val service: SecureElementService
) {
    fun findKeyNumbers(oid: Oid): List<KeyNumber> {
        return service.getKeyNumbers(oid)
    }
}
