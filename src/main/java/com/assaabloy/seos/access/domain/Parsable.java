package com.assaabloy.seos.access.domain;

/**
 * A parser for one kind of Seos object, registered on a {@link SeosInputStream}. It is given the object's tag,
 * the tag of the first object inside its data (null when the data holds none) and the data.
 */
public interface Parsable<T> {
    boolean canParse(SeosTag tag, SeosTag innerTag, byte[] data);

    T parse(SeosTag tag, SeosTag innerTag, byte[] data);
}
