/*
 * Immutable record of a creator: a name, a public key and two long timestamps. Jackson writes the
 * annotated fields, leaving out nulls, and reads input through the Builder. The key bytes are
 * copied on entry to the builder and again by getPub, so callers can't change the stored array.
 * build refuses a missing name or key.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@JsonDeserialize(builder = CreatedBy.Builder.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@EqualsAndHashCode
@ToString
public final class CreatedBy implements ThingRpcSerializable {
    @JsonProperty("name")
    private final String name;
    @JsonProperty("pub")
    private final byte[] pub;
    @JsonProperty("thingTime")
    private final long thingTime;
    @JsonProperty("time")
    private final long time;

    /**
     * Stores pub as given without copying; the builder copies the array before calling this.
     */
    CreatedBy(String name, byte[] pub, long thingTime, long time) {
        this.name = name;
        this.pub = pub;
        this.thingTime = thingTime;
        this.time = time;
    }

    public static CreatedBy.Builder builder() {
        return new CreatedBy.Builder();
    }

    public String getName() {
        return this.name;
    }

    public long getThingTime() {
        return this.thingTime;
    }

    public long getTime() {
        return this.time;
    }

    public byte[] getPub() {
        return Util.copy(this.pub);
    }

    /**
     * An empty prefix makes Jackson treat the bare-named methods such as name(...) and time(...)
     * as setters for the matching JSON properties.
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    @ToString
    public static class Builder {
        private String name;
        private byte[] pub;
        private long thingTime;
        private long time;

        Builder() {
        }

        @JsonProperty("name")
        public CreatedBy.Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty("thingTime")
        public CreatedBy.Builder thingTime(long thingTime) {
            this.thingTime = thingTime;
            return this;
        }

        @JsonProperty("time")
        public CreatedBy.Builder time(long time) {
            this.time = time;
            return this;
        }

        /**
         * A null argument leaves any earlier key in place rather than clearing it. A non-null
         * array is copied, so later changes by the caller don't reach the built object.
         */
        public CreatedBy.Builder pub(byte[] pub) {
            if (pub != null) {
                this.pub = Arrays.copyOf(pub, pub.length);
            }

            return this;
        }

        /**
         * Only name and pub are required; thingTime and time stay 0 if they were never set.
         */
        public CreatedBy build() {
            if ( pub == null ) {
                throw new IllegalArgumentException("public key must not be null");
            }
            if ( name == null ) {
                throw new IllegalArgumentException("name must not be null");
            }
            return new CreatedBy(this.name, this.pub, this.thingTime, this.time);
        }
    }
}
