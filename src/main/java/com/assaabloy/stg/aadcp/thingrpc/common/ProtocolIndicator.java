/*
 * Wraps a single protocol indicator string that Jackson writes and reads under the JSON key A,
 * reading through Builder.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@JsonDeserialize(builder = ProtocolIndicator.Builder.class)
public class ProtocolIndicator implements ThingRpcSerializable {
    /**
     * Set only by the constructor in the code here; the class exposes no setter.
     */
    private String protocolIndicator;

    ProtocolIndicator(String protocolIndicator) {
        this.protocolIndicator = protocolIndicator;
    }

    @JsonProperty("A")
    public String getProtocolIndicator() {
        return protocolIndicator;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The builder prefix defaults to "with", and withA is also annotated with A, so both routes
     * map to the same key.
     */
    @JsonPOJOBuilder
    public static class Builder {
        private String protocolIndicator;

        Builder() {
        }

        @JsonProperty("A")
        public Builder withA(String protocolIndicator) {
            this.protocolIndicator = protocolIndicator;
            return this;
        }

        public ProtocolIndicator build() {
            return new ProtocolIndicator(protocolIndicator);
        }
    }
}
