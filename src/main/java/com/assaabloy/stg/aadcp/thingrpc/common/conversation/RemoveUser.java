/*
 * Defines the removeUser payloads: the request carries the pub byte array and the response reports
 * a removed flag. Each class is immutable and built through its nested builder, which Jackson also
 * uses for deserialization via the empty method prefix.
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

public final class RemoveUser {

    public static final String CONV_NAME = "removeUser";

    private RemoveUser() {
        // not used
    }

    /**
     * The package-private constructor keeps construction within the builder, and equality compares
     * pub by content.
     */
    @Getter
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @EqualsAndHashCode
    @ToString
    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable {
        @JsonProperty("pub")
        private final byte[] pub;

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Returns Util.copy of the stored array instead of the field, replacing the getter Lombok
         * would generate.
         */
        public byte[] getPub() {
            return Util.copy(this.pub);
        }

        @JsonPOJOBuilder(withPrefix = "")
        @ToString
        public static class Builder {

            private byte[] pub;

            Builder() {
                // NOP
            }

            /**
             * Copies the given array, so edits the caller makes afterwards are not seen. A null
             * argument is skipped, and any previously set value stays.
             */
            public Builder pub(final byte[] pub) {
                if (pub != null) {
                    this.pub = Arrays.copyOf(pub, pub.length);
                }
                return this;
            }

            public Request build() {
                return new Request(this.pub);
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
             * The primitive default of false applies whenever the removed key is absent from the
             * JSON or the setter is never called.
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
