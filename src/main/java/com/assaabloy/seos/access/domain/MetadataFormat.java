package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;

/** How metadata content is read. */
public enum MetadataFormat {
    /** The content must be a well-formed list of TLV objects. */
    SPECIFICATION_STRICT;

    public Metadata parseContent(byte[] data) {
        try (SeosInputStream in = new SeosInputStream(data)) {
            in.readAll();
        } catch (IOException e) {
            throw new SeosException("Malformed metadata", e);
        }
        return new Metadata(data);
    }
}
