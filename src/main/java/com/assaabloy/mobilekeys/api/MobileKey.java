package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

import java.util.List;
import java.util.Objects;

/**
 * A key held in the vault: the OID of its ADF, its metadata and the numbers of its keysets.
 */
public class MobileKey {
    private final Identifier identifier;
    private final Metadata metadata;
    private final List<KeyNumber> keyNumbers;

    public MobileKey(Oid oid, Metadata metadata, List<KeyNumber> keyNumbers) {
        this.identifier = new Identifier(oid);
        this.metadata = metadata;
        this.keyNumbers = keyNumbers;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public List<KeyNumber> getKeyNumbers() {
        return keyNumbers;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MobileKey && identifier.equals(((MobileKey) other).identifier)
                && Objects.equals(keyNumbers, ((MobileKey) other).keyNumbers);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(identifier.oid());
    }

    /**
     * What tells a key apart: the OID of its ADF.
     */
    public static class Identifier {
        private final Oid oid;

        public Identifier(Oid oid) {
            this.oid = oid;
        }

        public Oid oid() {
            return oid;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Identifier && Objects.equals(oid, ((Identifier) other).oid);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(oid);
        }
    }
}
