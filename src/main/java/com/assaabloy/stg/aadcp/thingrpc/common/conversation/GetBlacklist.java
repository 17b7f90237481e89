/*
 * Defines the request and reply for fetching a blacklist. The request holds a single fingerprint
 * byte array. The reply holds a list of Blacklist.Item entries. Both types are created only
 * through their builders, which Jackson also uses. The reply builder collects items across calls,
 * and build hands the Response its own copy of the list, so reusing the builder does not change
 * replies that were already built.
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

/**
 * Can be used to get blacklist.
 */
public final class GetBlacklist {
    /** Conversation interface name identifier. */
    public static final String CONV_NAME = "getBlacklist";

    /**
     * Should not be able to create instance of this class.
     */
    private GetBlacklist() {}

    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable {
        /**
         * Returns a new list on each call, so callers can add or remove entries without touching
         * this Response. The Item objects themselves are shared.
         */
        public List<Blacklist.Item> getBlacklist() {
            return new ArrayList<>(this.blacklist);
        }
        /** Blacklisted items. */
        @JsonProperty(value = "blacklist")
        private final List<Blacklist.Item> blacklist;

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Response)) {
                return false;
            }
            Response other = (Response) o;
            List<Blacklist.Item> thisBlacklist = getBlacklist();
            List<Blacklist.Item> otherBlacklist = other.getBlacklist();
            // Lists are compared element by element with Item.equals, which Item does not
            // override, so two replies match only when they hold the same Item instances in the
            // same order.
            if (thisBlacklist == null ? otherBlacklist != null : !thisBlacklist.equals(otherBlacklist)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            List<Blacklist.Item> thisBlacklist = getBlacklist();
            return 59 + (thisBlacklist == null ? 43 : thisBlacklist.hashCode());
        }

        @Override
        public String toString() {
            return "GetBlacklist.Response(blacklist=" + getBlacklist() + ")";
        }

        public static Builder builder() {
            return new Builder();
        }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder {
            /**
             * Items accumulate across calls: passing a list of 2 and then a list of 3 leaves 5
             * items. A null argument is ignored.
             */
            final List<Blacklist.Item> blacklist;
            Builder() { blacklist = new ArrayList<>(); }
            /**
             * Copies the list so that later calls on this builder do not change the built
             * Response.
             */
            public Response build() { return new Response(new ArrayList<>(blacklist)); }
            public Builder blacklist(List<Blacklist.Item> blacklist) { if (blacklist != null) this.blacklist.addAll(blacklist); return this; }

            @Override
            public String toString() {
                return "GetBlacklist.Response.Builder(blacklist=" + blacklist + ")";
            }
        }

        /**
         * Keeps the given list as it is; build() has already passed in a fresh copy.
         */
        Response(List<Blacklist.Item> blacklist) {
            this.blacklist = blacklist;
        }
    }

    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable {
        /** Fingerprint identifying pub signing key file. */
        private final @JsonProperty(value = "pub") byte[] pub;

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Request)) {
                return false;
            }
            Request other = (Request) o;
            if (!Arrays.equals(getPub(), other.getPub())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A null pub makes Arrays.hashCode return 0, so the result is 59.
            return 59 + Arrays.hashCode(getPub());
        }

        @Override
        public String toString() {
            return "GetBlacklist.Request(pub=" + Arrays.toString(getPub()) + ")";
        }

        public static Builder builder() {
            return new Builder();
        }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder {
            private byte[] pub;
            Builder() {}
            public Request build() { return new Request(pub); }
            /**
             * Copies non-null input and ignores null, leaving pub as it was.
             */
            public Builder pub(byte[] p) { if (p != null) pub = Arrays.copyOf(p, p.length); return this; }

            @Override
            public String toString() {
                return "GetBlacklist.Request.Builder(pub=" + Arrays.toString(pub) + ")";
            }
        }

        Request(byte[] pub) {
            this.pub = pub;
        }

        public byte[] getPub() { return Util.copy(this.pub); }
    }
}
