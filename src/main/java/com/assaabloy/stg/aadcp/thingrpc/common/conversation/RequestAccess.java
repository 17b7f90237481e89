/*
 * Defines the requestAccess payloads: an empty request and a response holding a single
 * accessResult flag. Both are built only through their nested builders, whose build methods call
 * the package-private constructors.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

public final class RequestAccess {

    public static final String CONV_NAME = "requestAccess";

    private RequestAccess() {
        // not used
    }

    /**
     * The request has no fields, so all instances compare equal and serialize with no properties.
     */
    @EqualsAndHashCode
    @ToString
    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable {
        Request() {
            // NOP
        }

        public static Builder builder() {
            return new Builder();
        }

        @JsonPOJOBuilder(withPrefix = "")
        @ToString
        public static class Builder {

            Builder() {
                // NOP
            }

            public Request build() {
                return new Request();
            }
        }
    }

    /**
     * accessResult is a primitive, so NON_NULL never omits it and it is always written.
     */
    @Getter
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @EqualsAndHashCode
    @ToString
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable {
        @JsonProperty("accessResult")
        private final boolean accessResult;

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Unknown keys in incoming JSON are skipped, so a response with extra fields still
         * deserializes; only accessResult is read.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonPOJOBuilder(withPrefix = "")
        @ToString
        public static class Builder {

            /**
             * Defaults to false, so a JSON response missing the accessResult key builds with
             * false.
             */
            private boolean accessResult;

            Builder() {
                // NOP
            }

            @JsonProperty("accessResult")
            public Builder accessResult(final boolean accessResult) {
                this.accessResult = accessResult;
                return this;
            }

            public Response build() {
                return new Response(this.accessResult);
            }
        }
    }
}
