/*
 * Holds an immutable set of permissions keyed by permission id, built through a builder that
 * Jackson also uses to deserialize. The builder collects permissions into a map, and build copies
 * that map into the instance. JSON output is the list of map values, and on input that list is fed
 * back through withPermissions. The get method looks names up in the map, except "public", which
 * it always answers with a fresh public permission.
 */
package com.assaabloy.stg.aadcp.thingrpc.deleg;

import com.assaabloy.stg.aadcp.thingrpc.common.IString;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@JsonDeserialize(builder = ThingPermissions.Builder.class)
public final class ThingPermissions implements ThingRpcSerializable {

    private final Map<String, ThingPermission> map;

    ThingPermissions(
        Builder builder) {

        // Copying the builder's map means the builder can go on being changed after build without
        // affecting this instance.
        this.map = new HashMap<String, ThingPermission>(builder.builderMap);
    }

    @JsonProperty
    public List<ThingPermission> getPermissions() {
        // A new list is returned on each call, so callers cannot alter the map; its order follows
        // HashMap iteration, not the order permissions were added.
        return new ArrayList<ThingPermission>(this.map.values());
    }

    public ThingPermission get(String name) {
        // "public" is answered before the map lookup, so it resolves even when it was never added;
        // a null name throws NullPointerException here.
        if (name.equals("public")) {
            return publicPermission();
        }

        if (!map.containsKey(name)) {
            throw new IllegalArgumentException(
                "The permission \"" + name + "\" does not exist");
        }

        return map.get(name);
    }

    public static ThingPermission publicPermission() {
        return ThingPermission.builder()
            .id("public")
            .name(IString.en("Public"))
            .doc(IString.en("Permission to invoke public conversations. Does not authorize anything."))
            .build();
    }

    public static ThingPermission rootPermission() {
        return ThingPermission.builder()
            .id("root")
            .name(IString.en("Root"))
            .doc(IString.en("Permission to invoke any conversation of the thing."))
            .build();
    }

    public static ThingPermission readPermission() {
        return ThingPermission.builder()
            .id("read")
            .name(IString.en("Read"))
            .doc(IString.en("Permission to invoke read only conversations of the thing."))
            .build();
    }

    public static Builder builder() {

        return new Builder();
    }

    /**
     * A null value gives an empty builder, the same as builder().
     */
    public static Builder builder(
        ThingPermissions value) {

        if (value == null) {
            return new Builder();
        }

        return new Builder(value);
    }

    @Override
    public boolean equals(
        final Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final ThingPermissions other =
            (ThingPermissions) obj;

        // Two instances are equal when they map the same ids to equal permissions, whatever order
        // they were added in.
        return Objects.equals(map, other.map);
    }

    @Override
    public int hashCode() {

        return Objects.hash(map);
    }

    /**
     * With Jackson's default "with" prefix, the JSON property "permissions" written by
     * getPermissions is read back through withPermissions.
     */
    @JsonPOJOBuilder
    public static final class Builder {

        private final Map<String, ThingPermission> builderMap;

        Builder() {
            builderMap = new HashMap<String, ThingPermission>();
        }

        Builder(
            ThingPermissions value) {

            if (value == null) {
                builderMap = new HashMap<String, ThingPermission>();
            } else {
                builderMap = new HashMap<String, ThingPermission>(
                    value.map);
            }
        }

        public Builder withPermissions(
            List<ThingPermission> list) {

            for (ThingPermission element : list) {
                // Entries are keyed by id, so a duplicate keeps the last one; for example, two
                // "read" elements leave a single entry.
                builderMap.put(element.id(), element);
            }

            return this;
        }

        public Builder add(
            ThingPermission permission) {

            // An existing entry with the same id is replaced.
            builderMap.put(permission.id(), permission);

            return this;
        }

        public Builder addRootPermission() {


            add(rootPermission());

            return this;
        }

        public Builder addReadPermission() {


            add(readPermission());

            return this;
        }

        public Builder addPublicPermission() {


            add(publicPermission());

            return this;
        }

        public ThingPermissions build() {

            return new ThingPermissions(this);
        }
    }
}
