package com.assaabloy.stg.aadcp.thingrpc.common;

import org.binson.Binson;

/**
 * Spec is a simple Binson object with helper static create methods for doc and optional.
 */
public class Spec extends Binson {
    public static Binson optional(String doc) {
        return create(doc, true);
    }
    public static Binson create(String doc) {
        return create(doc, false);
    }
    /**
     * The "optional" key is written only when true. It is absent otherwise, never false.
     */
    private static Binson create(String doc, boolean optional) {
        Binson spec = new Binson();
        spec.put("doc", doc);
        if (optional) spec.put("optional", optional);
        return spec;
    }
}
