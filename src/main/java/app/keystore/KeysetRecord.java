package app.keystore;

import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;

import java.util.Map;

/**
 * The last authentication record of the vault: an identifier, the OID authenticated against, the
 * record's running number and the key index per key slot.
 */
public class KeysetRecord {
    private final SafeOptional<byte[]> id;
    private final SafeOptional<Oid> oid;
    private final int slot;
    private final Map<KeyNumber, Integer> keyIndex;

    public KeysetRecord(SafeOptional<byte[]> id, SafeOptional<Oid> oid, int slot, Map<KeyNumber, Integer> keyIndex) {
        this.id = id;
        this.oid = oid;
        this.slot = slot;
        this.keyIndex = keyIndex;
    }

    public SafeOptional<byte[]> getId() {
        return id;
    }

    public SafeOptional<Oid> findOid() {
        return oid;
    }

    public int getSlot() {
        return slot;
    }

    public Map<KeyNumber, Integer> getKeyIndex() {
        return keyIndex;
    }
}
