package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.domain.KeyNumber;

/** Selection of an empty Seos with the genesis key, before any ADF is personalised. */
public class GenesisPrivacyKeyset {
    public KeyNumber keyNumber() {
        return KeyNumber.KEY_GENESIS_AKE;
    }
}
