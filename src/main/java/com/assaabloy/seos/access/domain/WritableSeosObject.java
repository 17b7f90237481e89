package com.assaabloy.seos.access.domain;

/** A Seos object that may be written into an ADF. */
public interface WritableSeosObject extends SeosObject {
    /** Whether the object is written even when its data is empty. */
    boolean writeEmpty();

    AmrObjectPriority amrObjectPriority();
}
