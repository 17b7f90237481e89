package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/** A Seos data object: a tag and its data. */
public interface SeosObject {
    SeosTag seosTag();

    byte[] seosData();

    /** The object as BER-TLV: tag, length and data. */
    default byte[] tlvEncode() {
        byte[] data = seosData();
        return new FluentOutputStream().write(seosTag().tagBytes()).writeLength(data.length).write(data).toByteArray();
    }
}
