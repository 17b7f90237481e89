package com.assaabloy.seos.access.domain;

/** Access granted over an interface without authentication; each has its data reference qualifier. */
public enum InterfacePermission implements Permission {
    ALWAYS_ACCESS(0x00),
    ALWAYS_ACCESS_CONTACT(0x01),
    ALWAYS_ACCESS_CONTACTLESS(0x02);

    private final int dataReferenceQualifier;

    InterfacePermission(int dataReferenceQualifier) {
        this.dataReferenceQualifier = dataReferenceQualifier;
    }

    public int dataReferenceQualifier() {
        return dataReferenceQualifier;
    }
}
