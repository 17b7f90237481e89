/*
 * Defines the message pair for the conversation named by CONV_NAME: an empty Request and a
 * Response carrying a single long time value. Both are immutable once built and implement
 * ThingRpcSerializable. Jackson rebuilds them from JSON through the nested builders named in
 * @JsonDeserialize, and the empty builder prefix lets setters match bare property names.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

public final class GetTime
{
    /**
     * Public name constant for this conversation; nothing in this class reads it.
     */
    public static final String CONV_NAME = "getTime";

    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable
    {
        @JsonProperty("time")
        private final long time;

        Response(long time) { this.time = time; }

        public static Builder builder() { return new Builder(); }

        public long getTime() { return time; }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) { return true; }
            if (!(o instanceof Response)) { return false; }

            Response response = (Response) o;
            return getTime() == response.getTime();
        }

        @Override
        public int hashCode()
        {
            long time = getTime();
            // Folds the high 32 bits into the low ones before truncating to int. For time 1 the
            // result is 59 + 1 = 60, and 2^32 also gives 60 because 2^32 ^ 1 truncates to 1.
            return 59 + (int) (time ^ time >>> 32);
        }

        @Override
        public String toString() { return "GetTime.Response(time=" + getTime() + ")"; }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder
        {
            private long time;

            Builder() { }

            @JsonProperty("time")
            public Builder time(long time)
            {
                this.time = time;
                return this;
            }

            public Response build() { return new Response(time); }

            @Override
            public String toString() { return "GetTime.Response.Builder(time=" + time + ")"; }
        }
    }

    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable
    {
        private Request() { }

        public static Builder builder() { return new Builder(); }

        @Override
        public boolean equals(Object o)
        {
            if (o == this) { return true; }
            // Request has no fields, so every Request equals every other, which matches the
            // constant hashCode of 1.
            return o instanceof Request;
        }

        @Override
        public int hashCode() { return 1; }

        @Override
        public String toString() { return "GetTime.Request()"; }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder
        {
            Builder() { }

            public Request build() { return new Request(); }

            @Override
            public String toString() { return "GetTime.Request.Builder()"; }
        }
    }

    /**
     * Private constructor, because GetTime only groups the nested types and is never instantiated.
     */
    private GetTime() { }
}
