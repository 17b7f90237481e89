/*
 * Defines the setName payloads: the request holds a name and a description string, and the
 * response is empty. Builders gather the values, and build passes them unchanged to the
 * package-private constructor.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

public final class SetName {

    public static final String CONV_NAME = "setName";

    private SetName() {
        // not used
    }

    /**
     * Either string stays null if its setter is never called. The builder performs no validation,
     * so empty or null values pass straight through.
     */
    @Getter
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @EqualsAndHashCode
    @ToString
    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable {
        @JsonProperty("name")
        private final String name;

        @JsonProperty("description")
        private final String description;

        public static Builder builder() {
            return new Builder();
        }

        @JsonPOJOBuilder(withPrefix = "")
        @ToString
        public static class Builder {

            private String name;

            private String description;

            Builder() {
                // NOP
            }

            /**
             * The last call wins: calling name twice keeps only the second value, and the same
             * holds for description.
             */
            @JsonProperty("name")
            public Builder name(final String name) {
                this.name = name;
                return this;
            }

            @JsonProperty("description")
            public Builder description(final String description) {
                this.description = description;
                return this;
            }

            public Request build() {
                return new Request(this.name, this.description);
            }
        }
    }

    /**
     * Carries no data, so NON_NULL has nothing to omit and any two instances are equal.
     */
    @EqualsAndHashCode
    @ToString
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable {
        Response() {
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
