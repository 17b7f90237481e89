/*
 * Defines the payloads for the conversation named by CONV_NAME. The Request has an optional Long
 * max and an optional next byte array. The Response holds a next byte array and a list of User
 * entries, each a name plus a public-key byte array. None of these builders validate, so any field
 * may be null and a User or Request can be built empty. Builders copy incoming arrays, list
 * setters append rather than replace, and build gives the immutable Response its own list copy.
 * Jackson deserializes each type through its nested builder.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GetUsers 
{
    public static final String CONV_NAME = "getUsers";

    @JsonDeserialize(builder = User.Builder.class)
    public static final class User implements ThingRpcSerializable
    {
        @JsonProperty("name")
        private final String name;

        @JsonProperty("pub")
        private final byte[] pub;

        /**
         * No checks here: name and pub are both null when built from a fresh builder.
         */
        User(String name, byte[] pub)
        {
            this.name = name;
            this.pub = pub;
        }

        public static Builder builder() { return new Builder(); }

        public String getName() { return name; }
        public byte[] getPub() { return Util.copy(pub); }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) { return true; }
            if (!(o instanceof User)) { return false; }

            User other = (User) o;
            String name = getName();
            String otherName = other.getName();
            if (name == null ? otherName != null : !name.equals(otherName)) { return false; }

            return Arrays.equals(getPub(), other.getPub());
        }

        @Override
        public int hashCode()
        {
            String name = getName();
            // Mixes name, then pub, in the order equals uses. With both null the result is (43 +
            // 59) * 59 + 0 = 6018, since Arrays.hashCode(null) is 0.
            return ((name == null ? 43 : name.hashCode()) + 59) * 59 + Arrays.hashCode(getPub());
        }

        @Override
        public String toString() { return "GetUsers.User(name=" + getName() + ", pub=" + Arrays.toString(getPub()) + ")"; }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder
        {
            private String name;
            private byte[] pub;

            Builder() { }

            @JsonProperty("name")
            public Builder name(String name)
            {
                this.name = name;
                return this;
            }

            public Builder pub(byte[] pub) 
            {
                // A null argument is ignored and keeps any earlier key; a non-null array is
                // copied.
                if (pub != null) { this.pub = Arrays.copyOf(pub, pub.length); }
                return this;
            }

            public User build() { return new User(name, pub); }

            @Override
            public String toString() { return "GetUsers.User.Builder(name=" + name + ", pub=" + Arrays.toString(pub) + ")"; }
        }
    }

    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable 
    {
        /**
         * Boxed, so it can be null as well as 0; equals and hashCode handle the null case
         * explicitly.
         */
        @JsonProperty("max")
        private final Long max;
        
        @JsonProperty("next")
        private final byte[] next;

        Request(Long max, byte[] next)
        {
            this.max = max;
            this.next = next;
        }

        public static Builder builder() { return new Builder(); }

        public Long getMax() { return max; }
        public byte[] getNext() { return Util.copy(next); }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) { return true; }
            if (!(o instanceof Request)) { return false; }

            Request other = (Request) o;
            Long max = getMax();
            Long otherMax = other.getMax();
            if (max == null ? otherMax != null : !max.equals(otherMax)) { return false; }

            return Arrays.equals(getNext(), other.getNext());
        }

        @Override
        public int hashCode()
        {
            Long max = getMax();
            return ((max == null ? 43 : max.hashCode()) + 59) * 59 + Arrays.hashCode(getNext());
        }

        @Override
        public String toString() { return "GetUsers.Request(max=" + getMax() + ", next=" + Arrays.toString(getNext()) + ")"; }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder
        {
            private Long max;
            private byte[] next;

            Builder() { }

            @JsonProperty("max")
            public Builder max(Long max)
            {
                this.max = max;
                return this;
            }

            @JsonProperty("next")
            public Builder next(byte[] next)
            {
                // Unlike the other array setters in these builders, a null argument here clears an
                // earlier value instead of being ignored.
                this.next = next == null ? null : Arrays.copyOf(next, next.length);
                return this;
            }

            /**
             * No validation: max and next may both stay null.
             */
            public Request build() { return new Request(max, next); }

            @Override
            public String toString() { return "GetUsers.Request.Builder(max=" + max + ", next=" + Arrays.toString(next) + ")"; }
        }
    }

    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable
    {
        @JsonProperty("next")
        private final byte[] next;

        @JsonProperty("users")
        private final List<User> users;

        Response(byte[] next, List<User> users)
        {
            this.next = next;
            this.users = users;
        }

        public static Builder builder() { return new Builder(); }

        public byte[] getNext() { return Util.copy(next); }
        public List<User> getUsers() { return new ArrayList<>(users); }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) { return true; }
            if (!(o instanceof Response)) { return false; }

            Response other = (Response) o;
            if (!Arrays.equals(getNext(), other.getNext())) { return false; }

            List<User> users = getUsers();
            List<User> otherUsers = other.getUsers();
            // getUsers returns a new list each time, so users are compared by element equality in
            // order.
            return users == null ? otherUsers == null : users.equals(otherUsers);
        }

        @Override
        public int hashCode()
        {
            // Seeds with the next-array hash plus 59, then mixes in users. With a null next and no
            // users the result is (0 + 59) * 59 + 1 = 3482, since an empty list hashes to 1.
            int result = Arrays.hashCode(getNext()) + 59;
            List<User> users = getUsers();
            return result * 59 + (users == null ? 43 : users.hashCode());
        }

        @Override
        public String toString() { return "GetUsers.Response(next=" + Arrays.toString(getNext()) + ", users=" + getUsers() + ")"; }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder 
        {
            private byte[] next;
            /**
             * Starts empty, and both user and users append to it, so mixing the two calls keeps
             * every entry in call order.
             */
            final List<User> users = new ArrayList<>();

            Builder() { }

            public Builder next(byte[] next)
            {
                if (next != null) { this.next = Arrays.copyOf(next, next.length); }
                return this;
            }

            public Builder user(User user)
            {
                // A null user is skipped here, but users(list) adds whatever the list holds,
                // including null elements.
                if (user != null) { this.users.add(user); }
                return this;
            }

            public Builder users(List<User> users)
            {
                if (users != null) { this.users.addAll(users); }
                return this;
            }

            /**
             * Copies the list, so the builder can keep appending after build without changing the
             * response.
             */
            public Response build() { return new Response(next, new ArrayList<>(users)); }

            @Override
            public String toString() { return "GetUsers.Response.Builder(next=" + Arrays.toString(next) + ", users=" + users + ")"; }
        }
    }

    /**
     * Holder class only; it is not instantiated.
     */
    private GetUsers() { }
}
