/*
 * Declares the empty request and response payloads of the releaseAccess conversation. Neither
 * carries data, and each can be obtained only through its builder because both constructors are
 * private.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.EqualsAndHashCode;
import lombok.ToString;

public final class ReleaseAccess {

    public static final String CONV_NAME = "releaseAccess";

    private ReleaseAccess() {
        // not used
    }

    /**
     * The request has no fields, so every built Request is equal to every other and serializes
     * with no properties.
     */
    @EqualsAndHashCode
    @ToString
    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable {
        private Request() {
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

    @EqualsAndHashCode
    @ToString
    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable {
        private Response() {
            // NOP
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Unlike the request builder, this one ignores unknown properties in an incoming response,
         * so a reply that carries fields is still read into an empty Response. This builder keeps
         * the default "with" method prefix, which would only matter if builder methods were added.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonPOJOBuilder
        @ToString
        public static class Builder {
            Builder() {
                // NOP
            }

            public Response build() {
                return new Response();
            }
        }
    }
}
