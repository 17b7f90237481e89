/*
 * Carries the getMeta response: doc, name, a list of conversation names and a list of ThingType
 * values, as an immutable Lombok value class. The hand-written Builder defines its own setters and
 * build(), and Jackson uses it via the empty-prefix @JsonPOJOBuilder. Its list methods add to what
 * was gathered rather than replace it, so conversations(...), conversation(...) and types(...) can
 * be mixed. Lists are copied into the response at build() and again on each getter call.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingType;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Builder;
import lombok.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * GetMeta conversation
 */
public final class GetMeta {
  /**
   * getMeta conversation name
   */
  public static final String CONV_NAME = "getMeta";

  private GetMeta() {
    // hide constructor
  }

  /**
   * getMeta response
   */
  @Value
  @lombok.Builder(builderClassName = "Builder")
  @JsonDeserialize(builder = Response.Builder.class)
  public static final class Response implements ThingRpcSerializable {
    String doc;
    String name;
    List<String> conversations;
    List<ThingType> types;

    /**
     * A new ArrayList on each call; edits by the caller do not reach the stored list.
     */
    public List<String> getConversations() {
      return new ArrayList<>(conversations);
    }

    public List<ThingType> getTypes() {
      return new ArrayList<>(types);
    }

    /**
     * {@link Response} jackson builder
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
      private String doc;
      private String name;
      /**
       * Final and created up front, so the lists are never null and every call appends; duplicates
       * are kept and nothing can be removed.
       */
      final List<String> conversations = new ArrayList<>();
      final List<ThingType> types = new ArrayList<>();

      public Response build() {
        // Copies both lists so later builder calls cannot alter a response that was already built.
        return new Response(doc, name, new ArrayList<>(conversations), new ArrayList<>(types));
      }

      public Builder doc(String doc) {
        this.doc = doc;
        return this;
      }

      public Builder name(String name) {
        this.name = name;
        return this;
      }

      public Builder types(List<ThingType> types) {
        // A null list is ignored rather than clearing what was gathered.
        if (types != null) {
          this.types.addAll(types);
        }
        return this;
      }

      public Builder conversations(List<String> conversations) {
        if (conversations != null) {
          this.conversations.addAll(conversations);
        }
        return this;
      }

      /**
       * Adds a single conversation; null is ignored.
       */
      public Builder conversation(String conversation) {
        if (conversation != null) {
          this.conversations.add(conversation);
        }
        return this;
      }
    }
  }
}
