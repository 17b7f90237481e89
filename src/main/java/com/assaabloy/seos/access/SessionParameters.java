package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.domain.KeyNumber;

/** What a Seos session selects, and with which privacy key. */
public final class SessionParameters {
    private final Select selection;
    private final KeyNumber privacyKey;

    private SessionParameters(Select selection, KeyNumber privacyKey) {
        this.selection = selection;
        this.privacyKey = privacyKey;
    }

    public Select selection() {
        return selection;
    }

    /** The key number whose reference the SELECT carries. */
    public KeyNumber privacyKey() {
        return privacyKey;
    }

    public static final class Builder {
        private Select selection = Select.selectEmptySeos();
        private KeyNumber privacyKey = KeyNumber.KEY_0;

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public Builder setPrivacyKeyset(DisabledPrivacyKeyset keyset) {
            this.privacyKey = keyset.keyNumber();
            return this;
        }

        public Builder setPrivacyKeyset(GenesisPrivacyKeyset keyset) {
            this.privacyKey = keyset.keyNumber();
            return this;
        }

        public SessionParameters build() {
            return new SessionParameters(selection, privacyKey);
        }
    }
}
