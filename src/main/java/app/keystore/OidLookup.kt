/*
 * Maps a one-based index to that application's OID, empty when index is out of range.
 */
package app.keystore

import com.assaabloy.seos.access.domain.Oid

class OidLookup(private val list: List<SeosApplication>) : (Int) -> SafeOptional<Oid> {
    override fun invoke(index: Int): SafeOptional<Oid> {
        return SafeOptional.ofNullable(
            list.getOrNull(index - 1)?.oid()
        )
    }
}
