/*
 * Message with fields i, c, o, x and payload z, either built normally through the Builder, which
 * Jackson also uses, or created as an internal marker through internal(), which nulls every wire
 * field and keeps only a text. The internal flag and text are excluded from the JSON. Unlike the
 * other fields, i can still be changed after construction through setI, which Jackson maps to key
 * i.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@JsonDeserialize(builder = ThingRpcThingMessage.Builder.class)
public final class ThingRpcThingMessage implements ThingRpcSerializable {

    /**
     * Not final, so setI can assign it after construction.
     */
    private Long i;

    private final String c;

    private final String o;

    private final Object z;

    private final String x;

    private final Boolean internal;

    private final String internalMessage;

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

    @JsonProperty("i")
    public void setI(long value) {
        this.i = value;
    }

    @JsonProperty("x")
    public String getX() {
        return x;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder
    public static class Builder {
        private Long i;
        private String c;
        private String o;
        private String x;

        /**
         * Starts as the empty payload, but withZ stores its argument unchanged, so z can end up
         * null.
         */
        private Object z = ThingRpcEmpty.instance();

        Builder() {
        }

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

        public Builder withX(String value) {
            this.x = value;
            return this;
        }

        public Builder withZ(Object value) {
            this.z = value;
            return this;
        }

        /**
         * The builder has no setter for the internal fields, so every built message has internal
         * false and an empty internal text.
         */
        public ThingRpcThingMessage build() {
            return new ThingRpcThingMessage(i, o, c, z, x);
        }
    }

    @JsonIgnore
    public Boolean isInternal() {
        return internal;
    }

    @JsonIgnore
    public String getInternalMessage() {
        return internalMessage;
    }

    public static ThingRpcThingMessage internal(String value) {
        return new ThingRpcThingMessage(value);
    }

    /**
     * Internal marker: all wire fields are null, so getI, getC, getO, getX and getZ return null
     * for it.
     */
    private ThingRpcThingMessage(String message) {
        this.i = null;
        this.c = null;
        this.o = null;
        this.x = null;
        this.z = null;
        this.internal = true;
        this.internalMessage = message;
    }

    ThingRpcThingMessage(Long i, String o, String c, Object z, String x) {
        this.i = i;
        this.c = c;
        this.o = o;
        this.z = z;
        this.x = x;

        this.internal = false;
        // Empty string, not null, so getInternalMessage returns non-null text for every built
        // message.
        this.internalMessage = "";
    }

}
