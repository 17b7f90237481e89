/*
 * Declares the getProfiles conversation: a request with no fields and a response holding a list of
 * Profile values under the JSON key profiles. Both are immutable Lombok value classes that Jackson
 * builds through their nested Builders, whose bodies Lombok fills in. The empty prefix lets
 * Jackson match builder methods to JSON keys directly.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.Profile;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Builder;
import lombok.Value;

import java.util.List;

/**
 * GetProfiles conversation
 */
public final class GetProfiles {
  /**
   * getProfiles conversation name
   */
  public static final String CONV_NAME = "getProfiles";

  private GetProfiles() {
    // hide constructor
  }

  /**
   * getProfiles request
   */
  @Value
  @lombok.Builder(builderClassName = "Builder")
  @JsonDeserialize(builder = Request.Builder.class)
  public static final class Request implements ThingRpcSerializable {

    /**
     * {@link Request} jackson builder
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

    }
  }

  /**
   * getProfiles response
   */
  @Value
  @lombok.Builder(builderClassName = "Builder")
  @JsonDeserialize(builder = Response.Builder.class)
  public static final class Response implements ThingRpcSerializable {
    /**
     * Unlike the other responses in this package, this list is stored and returned as given, with
     * no copy in the builder or the getter.
     */
    @JsonProperty("profiles")
    List<Profile> profiles;

    /**
     * {@link GetProfiles.Response} jackson builder
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static final class Builder {

    }
  }
}
