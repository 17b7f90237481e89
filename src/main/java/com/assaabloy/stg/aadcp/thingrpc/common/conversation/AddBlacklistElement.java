/*
 * Holds the reply type for the add-blacklist-element conversation, which carries no fields.
 * Response can only be made through its Builder, which Jackson also uses when deserializing, so
 * any two Response objects are equal and share hash code 1.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Defines add blacklist element <i>conversation</i> objects.
 *
 * @see ThingRpcSerializable
 */
public final class AddBlacklistElement {
    /** Conversation interface name identifier. */
    public static final String CONV_NAME = "addBlacklistElement";

    /**
     * Should not be able to create instance of this class.
     */
    private AddBlacklistElement() {}

    /**
     * Jackson builds this type through Builder, so an empty JSON object maps straight to build().
     */
    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable {
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Response)) {
                return false;
            }
            // With no fields to compare, any Response matches any other, which is why hashCode is
            // a constant.
            return true;
        }

        public static Builder builder() {
            return new Builder();
        }

        private Response() {}

        @Override
        public int hashCode() {
            return 1;
        }

        @Override
        public String toString() {
            return "AddBlacklistElement.Response()";
        }

        /**
         * An empty prefix means builder methods are named after the property itself, with no
         * "with" in front.
         */
        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder {
            Builder() {}

            public Response build() {
                return new Response();
            }

            @Override
            public String toString() {
                return "AddBlacklistElement.Response.Builder()";
            }
        }
    }
}
