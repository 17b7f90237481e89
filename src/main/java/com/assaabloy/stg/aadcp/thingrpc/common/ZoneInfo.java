/*
 * Lombok value describing a zone by id, name and daylight-time flag; Jackson builds it through the
 * unprefixed builder, and a null id or name is left out of the JSON.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Value
@lombok.Builder(builderClassName = "Builder")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = ZoneInfo.Builder.class)
public final class ZoneInfo implements ThingRpcSerializable {

    @JsonProperty("id")
    String id;

    @JsonProperty("name")
    String name;

    /**
     * Primitive, so it is always written and is false when the builder never sets it.
     */
    @JsonProperty("observesDaylightTime")
    boolean observesDaylightTime;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
