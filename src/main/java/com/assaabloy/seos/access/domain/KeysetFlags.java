package com.assaabloy.seos.access.domain;

import java.util.Arrays;

/**
 * The flags that open a keyset's data: byte 0 is the key type, byte 1 the option bits (interfaces,
 * disabled, optional, last-authentication info, privacy); a key type may add bytes after them.
 */
public abstract class KeysetFlags {
    public enum KeyType {
        AUTHENTICATION_KEY, PRIVACY_KEY, SHARED_SECRET;

        byte code() {
            return (byte) (ordinal() + 1);
        }
    }

    static final int CONTACT = 0x01;
    static final int CONTACTLESS = 0x02;
    static final int KEY_DISABLED = 0x04;
    static final int OPTIONAL = 0x08;
    static final int LAST_AUTHENTICATION_INFO_DISABLED = 0x10;
    static final int PRIVACY_ENABLED = 0x20;

    private final KeyType keyType;
    private final int options;

    KeysetFlags(KeyType keyType, int options) {
        this.keyType = keyType;
        this.options = options;
    }

    /** The key type that a keyset's data (its flags first) names. */
    public static KeyType getKeyType(byte[] keysetData) {
        for (KeyType type : KeyType.values()) {
            if (keysetData.length > 1 && keysetData[0] == type.code()) {
                return type;
            }
        }
        throw new IllegalArgumentException("not keyset data");
    }

    static int options(KeyType expected, byte[] keysetData) {
        if (getKeyType(keysetData) != expected) {
            throw new IllegalArgumentException("not a " + expected + " keyset");
        }
        return keysetData[1] & 0xFF;
    }

    private boolean has(int bit) {
        return (options & bit) != 0;
    }

    public boolean isContactEnabled() {
        return has(CONTACT);
    }

    public boolean isContactlessEnabled() {
        return has(CONTACTLESS);
    }

    public boolean isKeyDisabled() {
        return has(KEY_DISABLED);
    }

    public boolean isOptional() {
        return has(OPTIONAL);
    }

    public boolean isLastAuthenticationInfoDisabled() {
        return has(LAST_AUTHENTICATION_INFO_DISABLED);
    }

    public boolean isPrivacyEnabled() {
        return has(PRIVACY_ENABLED);
    }

    /** Bytes a key type adds after the two common ones. */
    byte[] typeData() {
        return new byte[0];
    }

    public byte[] encode() {
        byte[] extra = typeData();
        byte[] encoded = Arrays.copyOf(new byte[]{keyType.code(), (byte) options}, 2 + extra.length);
        System.arraycopy(extra, 0, encoded, 2, extra.length);
        return encoded;
    }

    /** Option bits from interface choices, for the builders. */
    static int interfaces(boolean contact, boolean contactless) {
        return (contact ? CONTACT : 0) | (contactless ? CONTACTLESS : 0);
    }
}
