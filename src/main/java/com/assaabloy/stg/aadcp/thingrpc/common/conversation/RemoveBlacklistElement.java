/*
 * Defines the removeBlacklistElement payloads: the request carries one byte array named data and
 * the response a single removed flag. Both are immutable and constructed through builders that
 * Jackson also uses when reading JSON. The request builder copies the incoming array, and the
 * getter returns Util.copy of the stored one.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Arrays;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

public final class RemoveBlacklistElement {

    public static final String CONV_NAME = "removeBlacklistElement";

    private RemoveBlacklistElement() {
        // not used
    }

    @Getter
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @EqualsAndHashCode
    @ToString
    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable {
        @JsonProperty("data")
        private final byte[] data;

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Replaces the Lombok getter so the stored array is not handed out directly; the generated
         * equals still compares its contents.
         */
        public byte[] getData() {
            return Util.copy(this.data);
        }

        @JsonPOJOBuilder(withPrefix = "")
        @ToString
        public static class Builder {

            private byte[] data;

            Builder() {
                // NOP
            }

            /**
             * A null argument is ignored, leaving data unset. In that case build passes null and
             * the request holds no array.
             */
            public Builder data(final byte[] data) {
                if (data != null) {
                    this.data = Arrays.copyOf(data, data.length);
                }
                return this;
            }

            public Request build() {
                return new Request(this.data);
            }
        }
    }

    @Getter
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @EqualsAndHashCode
    @ToString
    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable {
        @JsonProperty("removed")
        private final boolean removed;

        public static Builder builder() {
            return new Builder();
        }

        @JsonPOJOBuilder(withPrefix = "")
        @ToString
        public static class Builder {

            /**
             * Defaults to false, so a response built without calling removed, or read from JSON
             * without that key, reports false.
             */
            private boolean removed;

            Builder() {
                // NOP
            }

            @JsonProperty("removed")
            public Builder removed(final boolean removed) {
                this.removed = removed;
                return this;
            }

            public Response build() {
                return new Response(this.removed);
            }
        }
    }
}
