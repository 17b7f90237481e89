/*
 * Holds an immutable name plus a list of ThingType values as a standalone ThingRpcSerializable
 * payload with no conversation name of its own. It is built through Builder, which takes types one
 * at a time or in bulk, and Jackson uses the same builder when deserializing. getTypes returns a
 * new list on each call, so callers cannot alter the stored types.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingType;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.List;

@JsonDeserialize(builder = ObjectResponse.Builder.class)
public final class ObjectResponse implements ThingRpcSerializable
{
    @JsonProperty("name") private final String name;
    @JsonProperty("types") private final List<ThingType> types;

    ObjectResponse(String name, List<ThingType> types)
    {
        this.name = name;
        this.types = types;
    }

    public static Builder builder() { return new Builder(); }

    public String getName() { return name; }
    public List<ThingType> getTypes() { return new ArrayList<>(types); }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) { return true; }
        if (!(o instanceof ObjectResponse)) { return false; }

        ObjectResponse other = (ObjectResponse) o;
        String name = getName();
        String otherName = other.getName();
        if (name == null ? otherName != null : !name.equals(otherName)) { return false; }

        List<ThingType> types = getTypes();
        List<ThingType> otherTypes = other.getTypes();
        return types == null ? otherTypes == null : types.equals(otherTypes);
    }

    @Override
    public int hashCode()
    {
        String name = getName();
        // With a null name and no types, the hash is (43 + 59) * 59 + 1 = 6019.
        int result = (name == null ? 43 : name.hashCode()) + 59;
        List<ThingType> types = getTypes();
        return result * 59 + (types == null ? 43 : types.hashCode());
    }

    @Override
    public String toString() { return "ObjectResponse(name=" + getName() + ", types=" + getTypes() + ")"; }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder
    {
        private String name;
        final List<ThingType> types = new ArrayList<>();

        Builder() { }

        @JsonProperty("name")
        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        /**
         * Appends every entry of the list after those already added. A null list is ignored, but
         * null elements inside it are kept.
         */
        public Builder types(List<ThingType> types)
        {
            if (types != null) { this.types.addAll(types); }
            return this;
        }

        public Builder type(ThingType type)
        {
            // Adds a single entry and skips a null type.
            if (type != null) { this.types.add(type); }
            return this;
        }

        /**
         * The copy separates the built object from later builder calls. No validation is done, so
         * name may still be null.
         */
        public ObjectResponse build() { return new ObjectResponse(name, new ArrayList<>(types)); }

        @Override
        public String toString() { return "ObjectResponse.Builder(name=" + name + ", types=" + types + ")"; }
    }
}
