package com.assaabloy.seos.access.domain;

/** An ADF that a secure element holds. */
public final class Adf {
    private final Oid oid;

    public Adf(Oid oid) {
        this.oid = oid;
    }

    public Oid oid() {
        return oid;
    }
}
