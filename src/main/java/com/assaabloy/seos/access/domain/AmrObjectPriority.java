package com.assaabloy.seos.access.domain;

/** The order in which objects are written back into an ADF: reserved tags (keysets) before plain data. */
public enum AmrObjectPriority {
    RESERVED_TAGS_PRIORITY,
    DATA_PRIORITY
}
