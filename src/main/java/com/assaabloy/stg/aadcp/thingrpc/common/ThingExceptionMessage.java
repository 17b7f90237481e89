/*
 * Carries an error message string, written to JSON under the key message and read back through
 * Builder.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@JsonDeserialize(builder = ThingExceptionMessage.Builder.class)
public final class ThingExceptionMessage implements ThingRpcSerializable {

    private final String message;

    /**
     * Copies the builder's field, so later builder changes do not alter this message.
     */
    ThingExceptionMessage(Builder builder) {
        this.message = builder.message;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * With the default prefix "with", Jackson maps the message key to withMessage.
     */
    @JsonPOJOBuilder
    public static final class Builder {
        private String message;

        Builder() {
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public ThingExceptionMessage build() {
            return new ThingExceptionMessage(this);
        }
    }
}
