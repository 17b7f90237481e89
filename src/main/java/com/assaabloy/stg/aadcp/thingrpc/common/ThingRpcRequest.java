/*
 * Immutable request with fields c, i, o and payload z, written by Jackson in that key order and
 * read back through the Builder. Callers fill a Builder with withC, withI, withO and withZ, then
 * call build; the constructor copies every builder field. zClass records the payload's runtime
 * class and is kept out of the JSON.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@JsonPropertyOrder({"c", "i", "o", "z"})
@JsonDeserialize(builder = ThingRpcRequest.Builder.class)
public class ThingRpcRequest implements ThingRpcSerializable {

    private final Long i;
    private final String o;
    private final String c;
    private final Object z;
    // Set only by withZ, so it stays null when withZ is never called even though z then holds the
    // empty payload.
    private final Class<?> zClass;

    ThingRpcRequest(Builder builder) {
        this.i = builder.i;
        this.o = builder.o;
        this.c = builder.c;
        this.z = builder.z;
        this.zClass = builder.zClass;
    }

    @JsonProperty("o")
    public String getO() {
        return o;
    }

    @JsonProperty("c")
    public String getC() {
        return c;
    }

    @JsonProperty("z")
    public Object getZ() {
        return z;
    }

    @JsonProperty("i")
    public Long getI() {
        return i;
    }

    @JsonIgnore
    public Class<?> getZClass() {
        return zClass;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder
    public static class Builder {

        /**
         * Defaults to the empty payload so a request built without withZ still carries a non-null
         * z.
         */
        private Object z = ThingRpcEmpty.instance();
        private Class<?> zClass;
        private Long i;
        private String o;
        private String c;

        Builder() {
        }

        public Builder withZ(Object value) {
            // Null params travel as the empty payload, as a call without params does.
            this.z = value == null ? ThingRpcEmpty.instance() : value;
            this.zClass = this.z.getClass();
            return this;
        }

        /**
         * Takes a primitive, so i stays null only when withI is never called.
         */
        public Builder withI(long value) {
            this.i = value;
            return this;
        }

        public Builder withO(String value) {
            this.o = value;
            return this;
        }

        public Builder withC(String value) {
            this.c = value;
            return this;
        }

        public ThingRpcRequest build() {
            // z starts non-null and withZ never stores null, so through the shown setters this
            // check does not fire.
            if (this.z == null) {
                throw new IllegalArgumentException("z is null, should not be null");
            }
            return new ThingRpcRequest(this);
        }
    }
}
