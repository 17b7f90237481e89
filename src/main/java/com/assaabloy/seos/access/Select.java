package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** What a session selects: one of a list of ADFs, or the Seos applet alone (an empty Seos). */
public final class Select {
    private final List<Oid> adfs;
    private final boolean extended;

    private Select(List<Oid> adfs, boolean extended) {
        this.adfs = adfs;
        this.extended = extended;
    }

    /** The first of these ADFs that the applet holds. */
    public static Select selectAdf(Oid... oids) {
        return new Select(Arrays.asList(oids), false);
    }

    /** As {@link #selectAdf}, with an extended-length answer. */
    public static Select extendedSelectAdf(Oid... oids) {
        return new Select(Arrays.asList(oids), true);
    }

    /** No ADF: the applet alone, as before personalisation. */
    public static Select selectEmptySeos() {
        return new Select(Collections.emptyList(), false);
    }

    public List<Oid> adfs() {
        return adfs;
    }

    /** The SELECT ADF command, naming the privacy key; null for an empty Seos. */
    ApduCommand command(KeyNumber privacyKey) {
        if (adfs.isEmpty()) {
            return null;
        }
        byte[][] names = new byte[adfs.size()][];
        for (int i = 0; i < names.length; i++) {
            names[i] = adfs.get(i).tlvEncode();
        }
        byte keyRef = privacyKey.keyReference(false);
        return extended ? SeosApduFactory.extendedSelectAdfCommand(keyRef, names) : SeosApduFactory.selectAdfCommand(keyRef, names);
    }
}
