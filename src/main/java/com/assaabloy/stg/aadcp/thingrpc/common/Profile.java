/*
 * Immutable name and version pair that Jackson writes under the keys name and version and reads
 * back through Builder. Values pass through unchanged, and build performs no checks, so either one
 * can be null.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@JsonDeserialize(builder = Profile.Builder.class)
public final class Profile implements ThingRpcSerializable {
    @JsonProperty("name")
    private final String name;

    @JsonProperty("version")
    private final Version version;

    public static Builder builder() {
        return new Builder();
    }

    Profile(String name, Version version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public Version getVersion() {
        return version;
    }

    /**
     * An empty prefix lets Jackson match JSON keys to builder methods named exactly name and
     * version.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @ToString
    public static final class Builder {
        private String name;
        private Version version;

        Builder() {
        }

        @JsonProperty("name")
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty("version")
        public Builder version(Version version) {
            this.version = version;
            return this;
        }

        /**
         * Each call creates a new Profile from the builder's current fields.
         */
        public Profile build() {
            return new Profile(name, version);
        }
    }
}
