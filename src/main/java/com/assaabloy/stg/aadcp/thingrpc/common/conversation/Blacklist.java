/*
 * Describes one blacklist entry: a type string, a byte payload and an expiry time. Items are made
 * only through Builder, both in code and when Jackson deserializes, and the builder copies the
 * data array it is given. Builder.build checks that a key-type entry carries exactly 32 bytes.
 * hasExperied compares a caller-supplied time against the expiry.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Arrays;

/**
 * Keeps track of blacklisted keys and signatures.
 */
public final class Blacklist {
    @JsonDeserialize(builder = Item.Builder.class)
    public static final class Item implements ThingRpcSerializable {

        /**
         * Takes the builder's fields as they are; the data array was already copied when it was
         * set on the builder.
         */
        Item(Builder b) {
            type = b.type;
            data = b.data;
            expire = b.expire;
        }

        /**
         * Posible type of key.
         */
        public static final String TYPE_SIGNATURE = "signature";

        /**
         * Posible type of key.
         */
        public static final String TYPE_KEY = "key";

        /** Type of blacklist key. */
        private final String type;

        public @JsonProperty(value = "type") String getType() {
            return this.type;
        }

        /** Data this blacklist item represents. */
        private final byte[] data;

        public @JsonProperty(value = "data") byte[] getData() {
            return Util.copy(this.data);
        }

        /** When blacklist item does not need to be tracked anymore. */
        private final long expire;

        public @JsonProperty(value = "expire") long getExpire() {
            return this.expire;
        }

        /**
         * Expiry is inclusive: with expire 1000, now 999 gives false and now 1000 gives true. With
         * the default Long.MAX_VALUE, only now equal to Long.MAX_VALUE counts as expired.
         * JsonIgnore keeps this out of serialized output.
         */
        public @JsonIgnore boolean hasExperied(long now) {
            return now >= expire;
        }

        public static Builder builder() {
            return Builder.builder();
        }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder {
            private String type;
            private byte[] data;
            /**
             * Entries built without an expiry keep the maximum long value.
             */
            private long expire = Long.MAX_VALUE;
            Builder() {}
            static Builder builder() { return new Builder(); }
            public Builder type(String k) { type = k; return this; }
            /**
             * A null argument leaves data as it was. A non-null array is copied, so later changes
             * by the caller do not reach the built Item.
             */
            public Builder data(byte[] d) { if (d != null) data = Arrays.copyOf(d, d.length); return this; }
            public Builder expire(long e) { expire = e; return this; }
            public Item build() {
                // A null type throws NullPointerException from the string switch. Type strings
                // other than the two constants pass without any check.
                switch (type) {
                case TYPE_KEY:
                    // A key entry with no data set fails here with NullPointerException rather
                    // than the 32-byte message.
                    if (data.length != 32) {
                        throw new IllegalArgumentException("keys must be 32 bytes");
                    }
                    break;
                case TYPE_SIGNATURE:
                    break;
                }
                return new Item(this);
            }
        }
    }

    /**
     * Should not be able to create instance of this class.
     */
    private Blacklist() {}
}
