/*
 * Models the getInfo response: an immutable Response with name, description, claim flag, About
 * details, permissions, public key bytes and protocol version, created through its Builder.
 * Jackson deserializes by calling the Builder's bare-named setters and then build(), which rejects
 * a missing name or description and supplies a placeholder About when none was given. Every field
 * but isUnclaimed has two readers: a get-prefixed one that Jackson writes in the
 * @JsonPropertyOrder order, and a deprecated bare-named one marked @JsonIgnore. pub passes through
 * Util.copy in the builder and constructor, and each read returns a fresh Arrays.copyOf copy.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.assaabloy.stg.aadcp.thingrpc.common.Version;
import com.assaabloy.stg.aadcp.thingrpc.deleg.ThingPermission;
import com.assaabloy.stg.aadcp.thingrpc.deleg.ThingPermissions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GetInfo conversation
 */
public final class GetInfo {
  /**
   * getInfo conversation name
   */
  public static final String CONV_NAME = "getInfo";

  /**
   * Private so GetInfo is only a namespace for the name constant and the nested types.
   */
  private GetInfo() {
    // hide constructor
  }

  /**
   * getInfo response
   */
  @JsonPropertyOrder({"about", "description", "isUnclaimed", "name", "protVersion", "pub", "thingPermissions"})
  @JsonDeserialize(builder = Response.Builder.class)
  public static class Response implements ThingRpcSerializable {
    @JsonProperty("name")
    public String getName() {
      return this.name;
    }

    // Deprecated duplicate of getName that reads the same field; @JsonIgnore keeps Jackson from
    // treating it as a property.
    @JsonIgnore
    @Deprecated
    public synchronized String name() {
      return this.name;
    }

    @JsonProperty("description")
    public String getDescription() {
      return this.description;
    }

    @JsonIgnore
    @Deprecated
    public synchronized String description() {
      return this.description;
    }

    @JsonProperty("isUnclaimed")
    public boolean isUnclaimed() {
      return this.isUnclaimed;
    }

    // Returns a new copy on each call, so a caller that edits the array cannot change this
    // response; Arrays.copyOf throws NullPointerException if the stored array is null.
    @JsonProperty("pub")
    public byte[] getPub() {
      return Arrays.copyOf(this.pub, this.pub.length);
    }

    @JsonIgnore
    @Deprecated
    public synchronized byte[] pub() {
      return Arrays.copyOf(this.pub, this.pub.length);
    }

    // When thingPermissions was never set on the builder the holder is null, and this returns a
    // new empty list instead of null; otherwise it returns whatever the holder's getPermissions
    // gives.
    @JsonProperty("thingPermissions")
    public List<ThingPermission> getThingPermission() {
      if (this.thingPermissions == null) {
        return new ArrayList<>();
      }
      return this.thingPermissions.getPermissions();
    }

    @JsonIgnore
    @Deprecated
    public List<ThingPermission> thingPermissions() {
      if (this.thingPermissions == null) {
        return new ArrayList<>();
      }
      return this.thingPermissions.getPermissions();
    }

    @JsonProperty("about")
    public About getAbout() {
      return this.about;
    }

    @JsonIgnore
    @Deprecated
    public About about() {
      return this.about;
    }

    @JsonProperty("protVersion")
    public Version getProtVersion() {
      return this.protVersion;
    }

    @JsonIgnore
    @Deprecated
    public Version protVersion() {
      return this.protVersion;
    }

    // All fields are final and set once, from the builder, in the constructor below.
    private final String name;
    private final String description;
    private final boolean isUnclaimed;
    private final About about;
    private final ThingPermissions thingPermissions;
    private final byte[] pub;
    private final Version protVersion;

    // Package-private so outside code goes through builder(); it takes the builder's values as
    // they stand after build() has run its checks and filled the About default.
    Response(Builder builder) {
      this.name = builder.name;
      this.description = builder.description;
      this.isUnclaimed = builder.isUnclaimed;
      this.about = builder.about;
      this.thingPermissions = builder.thingPermissions;
      this.pub = Util.copy(builder.pub);
      this.protVersion = builder.protVersion;
    }

    /**
     * @return {@link Response} builder
     */
    public static Builder builder() {
      return new Builder();
    }

    // Build details of the device, read by Jackson through About.Builder; its build() checks
    // nothing, so any of the three strings may be null.
    @JsonDeserialize(builder = About.Builder.class)
    public static class About implements ThingRpcSerializable {
      @JsonProperty("buildInfo")
      public String getBuildInfo() {
        return this.buildInfo;
      }

      @JsonProperty("firmwareVersion")
      public String getFirmwareVersion() {
        return this.firmwareVersion;
      }

      @JsonProperty("model")
      public String getModel() {
        return this.model;
      }

      private final String buildInfo;
      private final String firmwareVersion;
      private final String model;

      About(Builder builder) {
        this.buildInfo = builder.buildInfo;
        this.firmwareVersion = builder.firmwareVersion;
        this.model = builder.model;
      }

      /**
       * @return {@link About} builder
       */
      public static Builder builder() {
        return new Builder();
      }

      /**
       * {@link About} jackson builder
       */
      @JsonPOJOBuilder(withPrefix = "")
      public static class Builder {
        private String buildInfo;
        private String firmwareVersion;
        private String model;

        Builder() {
        }

        public Builder buildInfo(String buildInfo) {
          this.buildInfo = buildInfo;
          return this;
        }

        public Builder firmwareVersion(String firmwareVersion) {
          this.firmwareVersion = firmwareVersion;
          return this;
        }

        public Builder model(String model) {
          this.model = model;
          return this;
        }

        public About build() {
          return new About(this);
        }
      }
    }


    // Mutable staging object used both by Java callers and by Jackson; each setter returns this so
    // calls can be chained before build().
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
      private String name;
      private String description;
      private boolean isUnclaimed;
      private About about = null;
      private ThingPermissions thingPermissions;
      /**
       * Starts as an empty array so a response built without calling pub still has an array to
       * pass on.
       */
      private byte[] pub = new byte[0];
      private Version protVersion;

      Builder() {
      }

      public Builder about(About about) {
        this.about = about;
        return this;
      }

      public Builder description(String description) {
        this.description = description;
        return this;
      }

      public Builder isUnclaimed(boolean isUnclaimed) {
        this.isUnclaimed = isUnclaimed;
        return this;
      }

      public Builder name(String name) {
        this.name = name;
        return this;
      }

      public Builder protVersion(Version protVersion) {
        this.protVersion = protVersion;
        return this;
      }

      public Builder pub(byte[] pub) {
        this.pub = Util.copy(pub);
        return this;
      }

      /**
       * Sets thingPermissions.
       */
      public Builder thingPermissions(List<ThingPermission> thingPermissions) {
        // Wraps the list in a ThingPermissions holder immediately; calling this again replaces the
        // holder rather than adding to it.
        this.thingPermissions = ThingPermissions.builder().withPermissions(thingPermissions).build();
        return this;
      }

      public Response build() {
        // name and description are mandatory; either one null makes build() throw before any
        // Response is made, and the description check reports "doc == null".
        if (name == null) {
          throw new IllegalArgumentException("name == null");
        }

        if (description == null) {
          throw new IllegalArgumentException("doc == null");
        }

        // A missing About is replaced with fixed placeholder strings, so getAbout on a built
        // response is not null. The default is stored back in the builder, so a later build() from
        // the same builder reuses it.
        if (about == null) {
          about = About.builder()
              .buildInfo("java build")
              .firmwareVersion("java code")
              .model("java model")
              .build();
        }

        return new Response(this);
      }
    }
  }
}
