/*
 * Defines the request and reply for claiming a name in a remote node's name register. The request
 * carries the name, two public-key fingerprints as byte arrays and the requester's time. The reply
 * has no fields. Both are created only through their builders, which Jackson also uses when
 * reading JSON. The request builder copies the arrays it is given, and equality and hashing
 * compare the arrays by content rather than by reference.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.conversation;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Arrays;

/**
 * Defines claim <i>conversation</i> objects.
 * <p>
 * Used to register/claim a name in remote nodes name register.
 *
 * @see ThingRpcSerializable
 */
public final class Claim {
    /** Conversation interface name identifier. */
    public static final String CONV_NAME = "claim";

    /**
     * Should not be able to create instance of this class.
     */
    private Claim() {}

    /**
     * The reply has no fields, so any two instances are equal and share hash code 1.
     */
    @JsonDeserialize(builder = Response.Builder.class)
    public static final class Response implements ThingRpcSerializable {
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Response)) {
                return false;
            }
            return true;
        }

        public static Builder builder() {
            return new Builder();
        }

        private Response() {}

        @Override
        public int hashCode() {
            return 1;
        }

        @Override
        public String toString() {
            return "Claim.Response()";
        }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder {
            Builder() {}

            public Response build() {
                return new Response();
            }

            @Override
            public String toString() {
                return "Claim.Response.Builder()";
            }
        }
    }

    /**
     * NON_NULL leaves unset fields out of the JSON; for example, a request built without a time
     * has no "time" key.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(builder = Request.Builder.class)
    public static final class Request implements ThingRpcSerializable {
        /** Name to claim. */
        private final @JsonProperty(value = "name") String name;

        /** Fingerprint identifying pub signing key file. */
        private final @JsonProperty(value = "pub") byte[] pub;

        /** Fingerprint identifying pub sharing key file. */
        private final @JsonProperty(value = "pubEnc") byte[] pubEnc;

        /** Requesters time when claim was sent. */
        private final @JsonProperty(value = "time") Long time;

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Request)) {
                return false;
            }
            Request other = (Request) o;
            String thisName = getName();
            String otherName = other.getName();
            if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
                return false;
            }
            // Arrays.equals compares contents, and treats two null arrays as equal.
            if (!Arrays.equals(getPub(), other.getPub())) {
                return false;
            }
            if (!Arrays.equals(getPubEnc(), other.getPubEnc())) {
                return false;
            }
            Long thisTime = getTime();
            Long otherTime = other.getTime();
            if (thisTime == null ? otherTime != null : !thisTime.equals(otherTime)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String thisName = getName();
            // Folds the fields in order with multiplier 59, using 43 for a null name or time and 0
            // for a null array. With all four fields null: (43+59)*59 = 6018, then *59 = 355062,
            // then *59 + 43 = 20948701.
            int result = (((thisName == null ? 43 : thisName.hashCode()) + 59) * 59 + Arrays.hashCode(getPub())) * 59
                    + Arrays.hashCode(getPubEnc());
            Long thisTime = getTime();
            return result * 59 + (thisTime != null ? thisTime.hashCode() : 43);
        }

        @Override
        public String toString() {
            return "Claim.Request(name=" + getName() + ", pub=" + Arrays.toString(getPub()) + ", pubEnc="
                    + Arrays.toString(getPubEnc()) + ", time=" + getTime() + ")";
        }

        public static Builder builder() {
            return new Builder();
        }

        @JsonPOJOBuilder(withPrefix = "")
        public static class Builder {
            private String name;
            private byte[] pub;
            private byte[] pubEnc;
            private Long time;
            Builder() {}
            /**
             * Builds without validation; any field left unset stays null.
             */
            public Request build() { return new Request(name, pub, pubEnc, time); }
            @JsonProperty("name")
            public Builder name(String n) { name = n; return this; }
            /**
             * A null argument leaves the field unchanged. A non-null array is copied so the caller
             * cannot alter it after building. pubEnc below behaves the same way.
             */
            public Builder pub(byte[] p) { if (p != null) pub = Arrays.copyOf(p, p.length); return this; }
            public Builder pubEnc(byte[] e) { if (e != null) pubEnc = Arrays.copyOf(e, e.length); return this; }
            @JsonProperty("time")
            public Builder time(Long t) { time = t; return this; }

            @Override
            public String toString() {
                return "Claim.Request.Builder(name=" + name + ", pub=" + Arrays.toString(pub) + ", pubEnc="
                        + Arrays.toString(pubEnc) + ", time=" + time + ")";
            }
        }

        /**
         * Stores the arrays without copying them again, because the builder has already copied
         * them.
         */
        Request(String name, byte[] pub, byte[] pubEnc, Long time) {
            this.name = name;
            this.pub = pub;
            this.pubEnc = pubEnc;
            this.time = time;
        }

        public String getName() { return this.name; }
        public Long getTime() { return this.time; }
        public byte[] getPub() { return Util.copy(this.pub); }
        public byte[] getPubEnc() { return Util.copy(this.pubEnc); }
    }
}
