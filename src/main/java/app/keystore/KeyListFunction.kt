package app.keystore

import com.assaabloy.mobilekeys.api.MobileKey
import app.keystore.MobileKeyManager.Companion.keysMap
import app.keystore.MobileKeyManager.Companion.secureElementServiceOf
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.domain.KeyNumber
import com.assaabloy.seos.access.domain.Oid

class KeyListFunction(
    private val keyNumbers: MobileKeyManager,
    private val eidMissing: Boolean
) : (Session) -> MutableList<MobileKey> {
    /**
     * Builds one MobileKey per entry of the manager's key map for this session and the eidMissing
     * flag.
     */
    override fun invoke(session: Session): MutableList<MobileKey> {
        // Lookup that maps an oid to its key numbers through the manager's secure element service.
        val keyByOid: (Oid) -> List<KeyNumber> = KeyNumbersByOid(
            KeyNumberLookup(
                keyNumbers.secureElementServiceOf
            )
        )
        // Each key gets its oid, its metadata and the key numbers looked up for that oid, and the
        // result is a fresh mutable list.
        return keyNumbers.keysMap(session, eidMissing).entries
            .map { (oid, metaData) -> MobileKey(oid, metaData, keyByOid(oid)) }
            .toMutableList()
    }
}
