/*
 * Field-free payload type. instance creates a new object on each call rather than reusing one.
 * Jackson deserializes it through Builder, whose build simply returns instance().
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@JsonDeserialize(builder = ThingRpcEmpty.Builder.class)
public final class ThingRpcEmpty implements ThingRpcSerializable {

    private ThingRpcEmpty() {
    }

    public static ThingRpcEmpty instance() {
        return new ThingRpcEmpty();
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder
    public static class Builder {

        public ThingRpcEmpty build() {
            return ThingRpcEmpty.instance();
        }
    }
}
