package com.assaabloy.seos.access.domain;

/** One entry of an access list: a key, or an interface, that grants access to a tag. */
public interface Permission {
}
