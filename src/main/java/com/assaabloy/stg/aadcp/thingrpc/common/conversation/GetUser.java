/*
 * Defines the request and response for the conversation named by CONV_NAME. The Request carries a
 * public-key byte array, and the Response returns that key with a name, a Permission list and a
 * CreatedBy value. Each payload is created only through its Builder, whose build method throws
 * IllegalArgumentException for a missing required field before calling the package-private
 * constructor. Builders copy incoming arrays and lists, and build hands the Response its own list
 * copy. Getters return Util.copy results or a new ArrayList. Jackson deserializes both types
 * through these builders.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.CreatedBy;
import com.assaabloy.stg.aadcp.thingrpc.common.Permission;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GetUser
{
    public static final String CONV_NAME = "getUser";

    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable
    {
        @JsonProperty("pub")
        private final byte[] pub;

        @JsonProperty("name")
        private final String name;

        @JsonProperty("permissions")
        private final List<Permission> permissions;

        @JsonProperty("createdBy")
        private final CreatedBy createdBy;

        /**
         * Package-private, so instances come from Builder.build, which has already rejected a null
         * createdBy, name or pub.
         */
        Response(byte[] pub, String name, List<Permission> permissions, CreatedBy createdBy)
        {
            this.pub = pub;
            this.name = name;
            this.permissions = permissions;
            this.createdBy = createdBy;
        }

        public static Builder builder() { return new Builder(); }

        public byte[] getPub() { return Util.copy(pub); }
        public String getName() { return name; }
        /**
         * Returns a new list on each call, so changes the caller makes do not reach this response.
         */
        public List<Permission> getPermissions() { return new ArrayList<>(permissions); }
        public CreatedBy getCreatedBy() { return createdBy; }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) { return true; }
            if (!(o instanceof Response)) { return false; }

            Response other = (Response) o;
            // Compares key contents, not array identity, so responses built from equal byte arrays
            // are equal.
            if (!Arrays.equals(getPub(), other.getPub())) { return false; }

            String name = getName();
            String otherName = other.getName();
            if (name == null ? otherName != null : !name.equals(otherName)) { return false; }

            List<Permission> permissions = getPermissions();
            List<Permission> otherPermissions = other.getPermissions();
            if (permissions == null ? otherPermissions != null : !permissions.equals(otherPermissions)) { return false; }

            CreatedBy createdBy = getCreatedBy();
            CreatedBy otherCreatedBy = other.getCreatedBy();
            return createdBy == null ? otherCreatedBy == null : createdBy.equals(otherCreatedBy);
        }

        @Override
        public int hashCode()
        {
            int result = 1;
            // Mixes fields in the same order as equals, using multiplier 59 and 43 for a null
            // field. The key is hashed by content to stay consistent with Arrays.equals.
            result = result * 59 + Arrays.hashCode(getPub());
            String name = getName();
            result = result * 59 + (name == null ? 43 : name.hashCode());
            List<Permission> permissions = getPermissions();
            result = result * 59 + (permissions == null ? 43 : permissions.hashCode());
            CreatedBy createdBy = getCreatedBy();
            return result * 59 + (createdBy == null ? 43 : createdBy.hashCode());
        }

        @Override
        public String toString()
        {
            return "GetUser.Response(pub=" + Arrays.toString(getPub()) + ", name=" + getName() + ", permissions="
                    + getPermissions() + ", createdBy=" + getCreatedBy() + ")";
        }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder
        {
            private CreatedBy createdBy;
            private String name;
            private byte[] pub;
            /**
             * Created up front so permissions can be filled without a null check; build copies it.
             */
            final List<Permission> permissions = new ArrayList<>();

            Builder() { }

            @JsonProperty("createdBy")
            public Builder createdBy(CreatedBy createdBy)
            {
                this.createdBy = createdBy;
                return this;
            }

            @JsonProperty("name")
            public Builder name(String name)
            {
                this.name = name;
                return this;
            }

            public Builder pub(byte[] pub)
            {
                // A null argument leaves any earlier key in place. A non-null array is copied, so
                // later writes to the caller's array do not change the built message.
                if (pub != null) { this.pub = Arrays.copyOf(pub, pub.length); }
                return this;
            }

            public Builder permissions(List<Permission> permissions)
            {
                // This setter replaces the current entries, unlike the appending list setters of
                // the other builders here. A null list is ignored and keeps the old entries.
                if (permissions != null)
                {
                    this.permissions.clear();
                    this.permissions.addAll(permissions);
                }

                return this;
            }

            public Response build()
            {
                // Checks run in the order createdBy, name, pub, so when several fields are missing
                // the exception names createdBy first. An empty permissions list is accepted.
                if (createdBy == null) { throw new IllegalArgumentException("createdBy must not be null"); }
                if (name == null) { throw new IllegalArgumentException("name must not be null)"); }
                if (pub == null) { throw new IllegalArgumentException("public key must not be null"); }

                // Passes a copy of the list, so reusing this builder after build does not alter
                // the returned response.
                return new Response(pub, name, new ArrayList<>(permissions), createdBy);
            }

            @Override
            public String toString()
            {
                return "GetUser.Response.Builder(pub=" + Arrays.toString(pub) + ", name=" + name + ", permissions="
                        + permissions + ", createdBy=" + createdBy + ")";
            }
        }
    }

    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable
    {
        @JsonProperty("pub")
        private final byte[] pub;

        /**
         * Reached only from Builder.build, which guarantees pub is non-null.
         */
        Request(byte[] pub) { this.pub = pub; }

        public static Builder builder() { return new Builder(); }

        public byte[] getPub() { return Util.copy(pub); }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) { return true; }
            if (!(o instanceof Request)) { return false; }

            Request other = (Request) o;
            return Arrays.equals(getPub(), other.getPub());
        }

        @Override
        public int hashCode() { return 59 + Arrays.hashCode(getPub()); }

        @Override
        public String toString() { return "GetUser.Request(pub=" + Arrays.toString(getPub()) + ")"; }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder
        {
            private byte[] pub;

            Builder() { }

            public Builder pub(byte[] pub)
            {
                // Ignores null and copies a non-null key.
                if (pub != null) { this.pub = Arrays.copyOf(pub, pub.length); }
                return this;
            }

            public Request build()
            {
                // A Request is never built without a key, even when pub(null) was the only call.
                if (pub == null) { throw new IllegalArgumentException("Public key must not be null"); }
                return new Request(pub);
            }

            @Override
            public String toString() { return "GetUser.Request.Builder(pub=" + Arrays.toString(pub) + ")"; }
        }
    }

    /**
     * Holder class only; it is not instantiated.
     */
    private GetUser() { }
}
