/*
 * Defines the response for the conversation named by CONV_NAME, which carries a list of permission
 * strings; no request type is declared here. The Response is immutable after build, and its getter
 * returns a new list on each call. Jackson deserializes it through the nested Builder.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.List;

public final class Login
{
    public static final String CONV_NAME = "login";

    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable
    {
        @JsonProperty("permissions")
        private final List<String> permissions;

        Response(List<String> permissions) { this.permissions = permissions; }

        public static Builder builder() { return new Builder(); }

        public List<String> getPermissions() { return new ArrayList<>(permissions); }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) { return true; }
            if (!(o instanceof Response)) { return false; }

            Response other = (Response) o;
            List<String> permissions = getPermissions();
            List<String> otherPermissions = other.getPermissions();
            return permissions == null ? otherPermissions == null : permissions.equals(otherPermissions);
        }

        @Override
        public int hashCode()
        {
            List<String> permissions = getPermissions();
            // An empty permissions list gives 59 + 1 = 60, since an empty list hashes to 1.
            return 59 + (permissions == null ? 43 : permissions.hashCode());
        }

        @Override
        public String toString() { return "Login.Response(permissions=" + getPermissions() + ")"; }

        @JsonPOJOBuilder(withPrefix = "")
        public static final class Builder
        {
            final List<String> permissions = new ArrayList<>();

            Builder() { }

            public Builder permissions(List<String> permissions)
            {
                // Appends rather than replaces, so repeated calls concatenate their lists. A null
                // list is ignored.
                if (permissions != null) { this.permissions.addAll(permissions); }
                return this;
            }

            /**
             * Copies the builder's list, so later permissions calls do not leak into the built
             * response.
             */
            public Response build() { return new Response(new ArrayList<>(permissions)); }

            @Override
            public String toString() { return "Login.Response.Builder(permissions=" + permissions + ")"; }
        }
    }

    private Login() { }
}
