/*
 * Immutable Lombok value holding a byte array, which Jackson also builds through the same Builder;
 * the array is copied when set on the builder and again each time it is read.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Arrays;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.Value;

/**
 * Wraps raw bytes; the byte array is defensively copied on the way in and out.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@EqualsAndHashCode
@ToString
@JsonDeserialize(builder = ThingRpcSerializableObject.Builder.class)
public final class ThingRpcSerializableObject implements ThingRpcSerializable {

    /**
     * No generated getter, so getBytes is the only reader and it always hands out a copy.
     */
    @Getter(AccessLevel.NONE)
    byte[] bytes;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        public Builder bytes(byte[] pBytes) {
            // A null argument is skipped, leaving bytes as it was, null unless set earlier.
            if(pBytes != null) {
                this.bytes = Arrays.copyOf(pBytes, pBytes.length);
            }
            return this;
        }
    }

    public byte[] getBytes() {
        return Util.copy(this.bytes);
    }
}
