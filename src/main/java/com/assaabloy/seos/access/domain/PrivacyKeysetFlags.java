package com.assaabloy.seos.access.domain;

/** Flags of a privacy keyset (the keys that hide a selection): the common ones only. */
public final class PrivacyKeysetFlags extends KeysetFlags {
    private PrivacyKeysetFlags(int options) {
        super(KeyType.PRIVACY_KEY, options);
    }

    public static PrivacyKeysetFlags fromKeysetData(byte[] keysetData) {
        return new PrivacyKeysetFlags(options(KeyType.PRIVACY_KEY, keysetData));
    }

    public static final class Builder {
        private boolean contact;
        private boolean contactless;

        public Builder withContact(boolean contact) {
            this.contact = contact;
            return this;
        }

        public Builder withContactless(boolean contactless) {
            this.contactless = contactless;
            return this;
        }

        public PrivacyKeysetFlags build() {
            return new PrivacyKeysetFlags(interfaces(contact, contactless));
        }
    }
}
