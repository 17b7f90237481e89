/*
 * Immutable permission record holding a list of permission strings, a byte array tc and a
 * redelegation counter. Jackson maps these to the JSON names plist, tc and redeleg, deserializes
 * through Builder, and leaves null fields out of its output. Getters and the builder copy the list
 * and the array, so a built Permission does not share them with callers.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = Permission.Builder.class)
@EqualsAndHashCode
@ToString
public final class Permission implements ThingRpcSerializable {

    /**
     * The limit on how many times a delegation may be redelegated.
     */
    public static final int MAX_REDELEGATION = 15;

    @JsonProperty("plist")
    private final List<String> plist; //permission list

    @JsonProperty("tc")
    private final byte[] tc;

    @JsonProperty("redeleg")
    private final int redeleg; //redelegate counter

    Permission(List<String> plist, byte[] tc, int redeleg) {
        this.plist = plist;
        this.tc = tc;
        this.redeleg = redeleg;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getRedeleg() {
        return redeleg;
    }

    /**
     * Returns a fresh ArrayList, so changes made by the caller do not reach the stored list.
     */
    public List<String> getPlist() {
        return new ArrayList<>(plist);
    }

    public byte[] getTc() {
        return Util.copy(tc);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @ToString
    public static class Builder {
        /**
         * The builder accumulates entries: permission and plist both append rather than replace.
         */
        final List<String> plist = new ArrayList<>();
        private byte[] tc;
        private int redeleg;

        Builder() {
        }

        public Permission build() {
            // Copies the list so that later builder calls do not change an already built
            // Permission.
            return new Permission(new ArrayList<>(plist), tc, redeleg);
        }

        @JsonProperty("redeleg")
        public Builder redeleg(int redeleg) {
            this.redeleg = redeleg;
            return this;
        }

        public Builder permission(String item) {
            this.plist.add(item);
            return this;
        }

        /**
         * A null list is ignored and leaves earlier entries in place.
         */
        public Builder plist(List<String> plist) {
            if(plist != null) {
                this.plist.addAll(plist);
            }
            return this;
        }

       /**
        * A null array is ignored and keeps any earlier value; otherwise a copy is stored.
        */
       public Builder tc(byte[] tc) {
            if(tc != null) {
                this.tc = Arrays.copyOf(tc, tc.length);
            }
            return this;
       }
     }
}
