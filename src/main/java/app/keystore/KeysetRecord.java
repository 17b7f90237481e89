package app.keystore;

import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedHashMap;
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

    /** The tag the record is stored under, ahead of the vault's applications (AkeKeysetCollection). */
    public static final int TAG = 0x90;
    private static final int ID = 0x80;
    private static final int OID = 0x81;
    private static final int SLOT = 0x82;
    private static final int KEY_INDEX = 0x83;

    /**
     * 90 L, then 80 the identifier and 81 the OID's TLV when there are, 82 the running number, and 83 per key slot
     * its key reference and index (4 bytes each, big-endian). This build's layout.
     */
    public byte[] encode() {
        TlvBuilder2 body = TlvBuilder2.create();
        if (id.isPresent()) {
            body.tlv(ID, id.get());
        }
        if (oid.isPresent()) {
            body.tlv(OID, oid.get().tlvEncode());
        }
        body.tlv(SLOT, ByteBuffer.allocate(4).putInt(slot).array());
        ByteBuffer index = ByteBuffer.allocate(keyIndex.size() * 5);
        for (Map.Entry<KeyNumber, Integer> entry : keyIndex.entrySet()) {
            index.put(entry.getKey().keyReference(false)).putInt(entry.getValue());
        }
        body.tlv(KEY_INDEX, index.array());
        return TlvBuilder2.create().tlv(TAG, body).toByteArray();
    }

    /** The record {@link #encode} wrote; empty for any other bytes. */
    public static SafeOptional<KeysetRecord> parseKeyset(byte[] encoded) {
        try (SeosInputStream outer = new SeosInputStream(encoded)) {
            SeosObject record = outer.readObject();
            if (record == null || record.seosTag().tag() != TAG || outer.available() != 0) {
                return SafeOptional.empty();
            }
            SafeOptional<byte[]> id = SafeOptional.empty();
            SafeOptional<Oid> oid = SafeOptional.empty();
            Integer slot = null;
            Map<KeyNumber, Integer> keyIndex = Collections.emptyMap();
            for (SeosObject field : new SeosInputStream(record.seosData()).readAll()) {
                byte[] value = field.seosData();
                switch (field.seosTag().tag()) {
                    case ID:
                        id = SafeOptional.of(value);
                        break;
                    case OID:
                        SeosObject read = new SeosInputStream(value).readObject();
                        if (!(read instanceof Oid)) {
                            return SafeOptional.empty();
                        }
                        oid = SafeOptional.of((Oid) read);
                        break;
                    case SLOT:
                        if (value.length != 4) {
                            return SafeOptional.empty();
                        }
                        slot = ByteBuffer.wrap(value).getInt();
                        break;
                    case KEY_INDEX:
                        if (value.length % 5 != 0) {
                            return SafeOptional.empty();
                        }
                        keyIndex = new LinkedHashMap<>();
                        ByteBuffer buffer = ByteBuffer.wrap(value);
                        while (buffer.hasRemaining()) {
                            KeyNumber keyNumber = KeyNumber.fromKeyRef(buffer.get());
                            keyIndex.put(keyNumber, buffer.getInt());
                        }
                        break;
                    default:
                        return SafeOptional.empty();
                }
            }
            return slot == null ? SafeOptional.empty() : SafeOptional.of(new KeysetRecord(id, oid, slot, keyIndex));
        } catch (IOException | RuntimeException e) {
            return SafeOptional.empty();
        }
    }
}
