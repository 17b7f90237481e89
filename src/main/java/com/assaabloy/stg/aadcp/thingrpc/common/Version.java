/*
 * Lombok value with integer major and minor parts under keys major and minor, read back by Jackson
 * through the unprefixed Lombok builder. The parts are not range-checked, so negative numbers
 * pass.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = Version.Builder.class)
public final class Version implements ThingRpcSerializable {

    @JsonProperty("major")
    int major;

    @JsonProperty("minor")
    int minor;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
