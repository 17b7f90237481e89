/*
 * Defines the conversation named by CONV_NAME as a Request and a Response that each carry one
 * optional string t, with identical structure and equality rules. Neither builder checks its
 * input, so t can be null, and both equals and hashCode handle that case. Instances are immutable
 * after build, and Jackson deserializes each one through its nested builder using the JSON
 * property t.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

public final class Ping
{
    public static final String CONV_NAME = "ping";

    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable
    {
        @JsonProperty("t")
        private final String t;

        /**
         * Package-private, so instances come from Builder.build or from Jackson through the
         * builder.
         */
        Response(String t) { this.t = t; }

        public static Builder builder() { return new Builder(); }

        public String getT() { return t; }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) { return true; }
            if (!(o instanceof Response)) { return false; }

            Response other = (Response) o;
            String t = getT();
            String otherT = other.getT();
            // Null-safe comparison: two responses whose t is null are equal.
            return t == null ? otherT == null : t.equals(otherT);
        }

        @Override
        public int hashCode()
        {
            String t = getT();
            // A null t hashes to 59 + 43 = 102; otherwise the hash is 59 plus the string's hash.
            return 59 + (t == null ? 43 : t.hashCode());
        }

        @Override
        public String toString() { return "Ping.Response(t=" + getT() + ")"; }

        @JsonPOJOBuilder(withPrefix = "")
        public static final class Builder
        {
            private String t;

            Builder() { }

            @JsonProperty("t")
            public Builder t(String t)
            {
                this.t = t;
                return this;
            }

            /**
             * No validation, so building without calling t gives a response whose t is null.
             */
            public Response build() { return new Response(t); }

            @Override
            public String toString() { return "Ping.Response.Builder(t=" + t + ")"; }
        }
    }

    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable
    {
        @JsonProperty("t")
        private final String t;

        Request(String t) { this.t = t; }

        public static Builder builder() { return new Builder(); }

        public String getT() { return t; }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) { return true; }
            if (!(o instanceof Request)) { return false; }

            Request other = (Request) o;
            String t = getT();
            String otherT = other.getT();
            // Uses the same null-safe rule as Response.equals. The instanceof check means a
            // Request never equals a Response, even with the same t.
            return t == null ? otherT == null : t.equals(otherT);
        }

        @Override
        public int hashCode()
        {
            String t = getT();
            return 59 + (t == null ? 43 : t.hashCode());
        }

        @Override
        public String toString() { return "Ping.Request(t=" + getT() + ")"; }

        @JsonPOJOBuilder(withPrefix = "")
        public static final class Builder
        {
            private String t;

            Builder() { }

            @JsonProperty("t")
            public Builder t(String t)
            {
                this.t = t;
                return this;
            }

            public Request build() { return new Request(t); }

            @Override
            public String toString() { return "Ping.Request.Builder(t=" + t + ")"; }
        }
    }

    /**
     * Holder class only; it is not instantiated.
     */
    private Ping() { }
}
