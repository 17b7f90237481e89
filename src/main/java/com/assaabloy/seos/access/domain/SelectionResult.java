package com.assaabloy.seos.access.domain;

/** What a SELECT chose: the ADF (null for an empty Seos) and the applet's answer data. */
public final class SelectionResult {
    private final Oid selectedAdf;
    private final byte[] data;

    public SelectionResult(Oid selectedAdf, byte[] data) {
        this.selectedAdf = selectedAdf;
        this.data = data;
    }

    public Oid selectedAdf() {
        return selectedAdf;
    }

    public byte[] data() {
        return data;
    }
}
