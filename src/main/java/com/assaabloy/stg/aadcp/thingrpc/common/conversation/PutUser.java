/*
 * Defines the request and response payloads of the putUser conversation, each built through a
 * nested builder that Jackson also uses when reading JSON. Callers fill a Request.Builder with
 * name, permissions, redeleg, the three byte arrays and time, then call build, which hands the
 * collected values to the package-private constructor. Getters hand out new lists and Util.copy
 * results rather than the stored references. The Response has no fields, so its builder only
 * produces an empty instance.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.Permission;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

public final class PutUser {

    /**
     * Name under which this request and response pair is identified; the other conversation
     * classes follow the same pattern with their own names.
     */
    public static final String CONV_NAME = "putUser";

    private PutUser() {
        // not used
    }

    /**
     * Immutable request whose all-args constructor is package-private, so outside code goes
     * through the builder. NON_NULL leaves out null fields, such as an unset redeleg or time, when
     * serializing. The generated equals compares the byte arrays by content.
     */
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable {
        @JsonProperty("name")
        private final String name;

        @JsonProperty("permissions")
        private final List<Permission> permissions;

        @JsonProperty("redeleg")
        private final Long redeleg;

        @JsonProperty("tc")
        private final byte[] tc;

        @JsonProperty("pub")
        private final byte[] pub;

        @JsonProperty("pubEnc")
        private final byte[] pubEnc;

        @JsonProperty("time")
        private final Long time;

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Returns a new ArrayList on each call, so a caller adding to or clearing the result
         * leaves this request unchanged.
         */
        public List<Permission> getPermissions() {
            return new ArrayList<>(this.permissions);
        }

        public byte[] getTc() {
            return Util.copy(this.tc);
        }

        public byte[] getPub() {
            return Util.copy(this.pub);
        }

        public byte[] getPubEnc() {
            return Util.copy(this.pubEnc);
        }

        /**
         * The empty prefix lets Jackson match JSON keys to builder methods named like the keys,
         * e.g. permissions. Every setter returns this for chaining.
         */
        @JsonPOJOBuilder(withPrefix = "")
        @ToString
        public static class Builder {

            private String name;

            /**
             * Accumulates across permission and permissions calls and is never reassigned. A
             * second permissions call therefore appends instead of replacing, and duplicates are
             * kept.
             */
            final List<Permission> permissions = new ArrayList<>();

            private Long redeleg;

            private byte[] tc;

            private byte[] pub;

            private byte[] pubEnc;

            private Long time;

            Builder() {
                // NOP
            }

            @JsonProperty("name")
            public Builder name(final String name) {
                this.name = name;
                return this;
            }

            @JsonProperty("redeleg")
            public Builder redeleg(final Long redeleg) {
                this.redeleg = redeleg;
                return this;
            }

            /**
             * A null permission is skipped, so permission(null) leaves the list as it was.
             */
            public Builder permission(final Permission permission) {
                if (permission != null) {
                    permissions.add(permission);
                }
                return this;
            }

            /**
             * A null list is ignored; otherwise every element is appended in order, including any
             * null elements inside the list.
             */
            public Builder permissions(final List<Permission> permissions) {
                if (permissions != null) {
                    this.permissions.addAll(permissions);
                }
                return this;
            }

            /**
             * Stores a copy taken with Arrays.copyOf, so later changes to the caller's array do
             * not reach the request. A null argument keeps whatever value an earlier call set.
             */
            public Builder tc(final byte[] tc) {
                if (tc != null) {
                    this.tc = Arrays.copyOf(tc, tc.length);
                }
                return this;
            }

            public Builder pub(final byte[] pub) {
                if (pub != null) {
                    this.pub = Arrays.copyOf(pub, pub.length);
                }
                return this;
            }

            public Builder pubEnc(final byte[] pubEnc) {
                if (pubEnc != null) {
                    this.pubEnc = Arrays.copyOf(pubEnc, pubEnc.length);
                }
                return this;
            }

            @JsonProperty("time")
            public Builder time(final Long time) {
                this.time = time;
                return this;
            }

            /**
             * Passes a fresh ArrayList, so later permission calls on this builder do not change a
             * request that was already built. The byte arrays are passed as the builder holds
             * them.
             */
            public Request build() {
                return new Request(this.name, new ArrayList<>(this.permissions), this.redeleg, this.tc, this.pub, this.pubEnc, this.time);
            }
        }
    }

    /**
     * Empty acknowledgement: it has no fields, so its JSON form has no properties and any two
     * instances are equal.
     */
    @EqualsAndHashCode
    @ToString
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable {
        Response() {
            // NOP
        }

        public static Builder builder() {
            return new Builder();
        }

        @JsonPOJOBuilder(withPrefix = "")
        @ToString
        public static class Builder {

            Builder() {
                // NOP
            }

            public Response build() {
                return new Response();
            }
        }
    }
}
