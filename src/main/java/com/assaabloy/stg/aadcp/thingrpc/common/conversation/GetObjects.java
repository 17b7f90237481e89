/*
 * Carries the getObjects response, a list of ObjectResponse entries under the JSON key objects.
 * The Builder appends each non-null list passed to objects(...), so repeated calls add up. build()
 * gives the response its own copy of the gathered list.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Builder;
import lombok.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * GetObjects conversation
 */
public final class GetObjects {
  /**
   * getObjects conversation name
   */
  public static final String CONV_NAME = "getObjects";

  private GetObjects() {
    // hide constructor
  }

  /**
   * getObjects response
   */
  @Value
  @lombok.Builder(builderClassName = "Builder")
  @JsonDeserialize(builder = Response.Builder.class)
  public static final class Response implements ThingRpcSerializable {
    /**
     * {@link List} of {@link ObjectResponse}
     */
    @JsonProperty("objects")
    List<ObjectResponse> objects;

    /**
     * Returns a new list each time; the list is a shallow copy, so the ObjectResponse entries
     * themselves are shared, not copied.
     */
    public List<ObjectResponse> getObjects() {
      return new ArrayList<>(objects);
    }

    /**
     * {@link Response} jackson builder
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
      /**
       * Starts empty, so a response built without objects(...) holds an empty list.
       */
      final List<ObjectResponse> objects = new ArrayList<>();

      public Builder objects(List<ObjectResponse> objects) {
        if (objects != null) {
          this.objects.addAll(objects);
        }
        return this;
      }

      public Response build() {
        return new Response(new ArrayList<>(objects));
      }
    }
  }
}
