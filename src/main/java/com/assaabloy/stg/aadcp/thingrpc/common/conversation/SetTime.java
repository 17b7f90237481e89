/*
 * Defines the setTime payloads: the request holds one long time value, and the response is empty.
 * Each is immutable and created through its builder, which Jackson also uses when reading JSON.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

public final class SetTime {

    public static final String CONV_NAME = "setTime";

    private SetTime() {
        // not used
    }

    @Getter
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @EqualsAndHashCode
    @ToString
    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable {
        /**
         * Because time is a primitive long, an unset time is 0 rather than null. The builder does
         * no range checks, so negative values pass through.
         */
        @JsonProperty("time")
        private final long time;

        public static Builder builder() {
            return new Builder();
        }

        @JsonPOJOBuilder(withPrefix = "")
        @ToString
        public static class Builder {

            private long time;

            Builder() {
                // NOP
            }

            @JsonProperty("time")
            public Builder time(final long time) {
                this.time = time;
                return this;
            }

            public Request build() {
                return new Request(this.time);
            }
        }
    }

    /**
     * The private constructor means only the nested builder creates instances, and all instances
     * are equal since there are no fields.
     */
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

        @JsonPOJOBuilder(withPrefix = "")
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
