/*
 * Lombok value pairing a type name with a Version, written under keys type and version and read
 * back by Jackson through the Lombok builder, whose setters carry no prefix.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ThingType.Builder.class)
public final class ThingType implements ThingRpcSerializable {

    @JsonProperty("type")
    String type;

    @JsonProperty("version")
    Version version;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
