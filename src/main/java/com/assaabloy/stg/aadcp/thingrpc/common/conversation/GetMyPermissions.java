/*
 * Carries the getMyPermissions response, a list of permission strings under the JSON key
 * permissions. Its Builder gathers strings across permissions(...) calls and skips a null list.
 * build() hands the response its own copy, and getPermissions copies again on each read, so
 * neither the builder nor a caller can change a built response's list.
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
 * GetMyPermissions conversation
 */
public final class GetMyPermissions {
  /**
   * getMyPermissions conversation name
   */
  public static final String CONV_NAME = "getMyPermissions";

  private GetMyPermissions() {
    // hide constructor
  }

  /**
   * getMyPermissions response
   */
  @Value
  @lombok.Builder(builderClassName = "Builder")
  @JsonDeserialize(builder = Response.Builder.class)
  public static final class Response implements ThingRpcSerializable {
    /**
     * List of permissions
     */
    @JsonProperty("permissions")
    List<String> permissions;

    public List<String> getPermissions() {
      return new ArrayList<>(permissions);
    }

    /**
     * {@link Response} jackson builder
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
      /**
       * Created empty and final, so build() with no permissions call gives an empty list, never
       * null.
       */
      final List<String> permissions = new ArrayList<>();

      public Builder permissions(List<String> permissions) {
        if (permissions != null) {
          this.permissions.addAll(permissions);
        }
        return this;
      }

      public Response build() {
        return new Response(new ArrayList<>(permissions));
      }
    }
  }
}
