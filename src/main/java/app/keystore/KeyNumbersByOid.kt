/*
 * Exposes a KeyNumberLookup as an (Oid) -> List<KeyNumber> function, with each call delegated to
 * findKeyNumbers.
 */
package app.keystore

import com.assaabloy.seos.access.domain.KeyNumber
import com.assaabloy.seos.access.domain.Oid

class KeyNumbersByOid(private val lookup: KeyNumberLookup) : (Oid) -> List<KeyNumber> {
    override fun invoke(oid: Oid): List<KeyNumber> {
        return lookup.findKeyNumbers(oid)
    }
}
