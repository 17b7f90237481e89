/*
 * Immutable record of one permission grant from the key in fr to the key in to. It carries a time
 * constraint, a permission set, a re-delegation limit of 0 to 15, a nonce and an optional
 * signature. Jackson writes it through the @JsonProperty getters under short keys in a fixed
 * order. It reads it back through Builder, whose with-prefixed methods match those keys and turn
 * raw forms such as tc bytes and permission data into objects. isDelegated tells whether a
 * requesting key may use a named permission at a given time.
 */
package com.assaabloy.stg.aadcp.thingrpc.deleg;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.Hex;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Deserialization goes through Builder, so the mandatory-field checks in build apply to JSON input
 * too; the property order keeps the serialized field order fixed.
 */
@JsonDeserialize(builder = Delegation.Builder.class)
@JsonPropertyOrder({"a", "fr", "n", "p", "tc", "tn", "to"})
public class Delegation implements ThingRpcSerializable {
    private final SaltSignature signature;
    private final byte[] fr;
    private final byte[] to;
    private final String toName;
    private final TimeConstraint tc;
    private final GlobalPermissionSet permissionSet;
    private final int reDelegationLimit;
    private final Long nonce;
    public static final int BITS_0_TO_3_MASK = 0x0f;
    public static final int BITS_4_TO_8_MASK = 0xf0;
    public static final int MAX_REDELEGATION_STEPS = 0x0f;
    private static final byte[] ANY_THING = { 11 };

    Delegation(Builder builder) {
        this.signature = builder.signature;
        this.fr = builder.from;
        this.to = builder.to;
        this.toName = builder.toName;
        this.tc = builder.tc;
        this.permissionSet = builder.permissionSet;
        this.reDelegationLimit = builder.reDelegLimit;
        this.nonce = builder.nonce;
    }

    @SuppressWarnings("WeakerAccess")
    @JsonProperty("fr")
    public byte[] getFrom() {
        // Returns a copy so callers cannot alter the stored key.
        return Util.copy(fr);
    }

    @SuppressWarnings("WeakerAccess")
    @JsonProperty("to")
    public byte[] getTo() {
        return Util.copy(to);
    }

    @SuppressWarnings("WeakerAccess")
    @JsonProperty("tn")
    public String getToName() {
        return toName;
    }

    @SuppressWarnings("WeakerAccess")
    @JsonProperty("tc")
    public byte[] getTc() {
        // Serialized as bytes; withTc reverses this with TimeConstraint.fromBytes.
        return tc.toBytes();
    }

    @SuppressWarnings("WeakerAccess")
    @JsonProperty("p")
    public Object[] permissions()
    {
        // Collects each item's raw data so the JSON holds plain values; withP rebuilds a
        // permission set from them.
        List<Object> permissions = new ArrayList<>();
        for (GlobalPermissionSet.PArrayItem item : this.permissionSet.getpArray()) {
            permissions.add(item.getData());
        }

        return permissions.toArray();
    }

    @SuppressWarnings("WeakerAccess")
    @JsonProperty("a")
    public byte[] getReDelegationLimit() {
        // Written as a one-byte array; Builder keeps the limit within 0 to 15, so the mask leaves
        // the value unchanged.
        return new byte[] { (byte) (reDelegationLimit & 0xff) };
    }

    @SuppressWarnings("WeakerAccess")
    @JsonProperty("n")
    public Long getNonce() {
        return nonce;
    }



    // The signature, the time constraint object and the permission set object are left out of
    // JSON; the latter two are written in raw form through getTc and permissions.
    @JsonIgnore
    public SaltSignature getSignature() {
        return signature;
    }

    @JsonIgnore
    public TimeConstraint getTimeConstraint() {
        return tc;
    }

    @JsonIgnore
    public GlobalPermissionSet getPermissionSet() {
        return permissionSet;
    }

    /**
     * Tells if this delegation matches the req and the given time.
     * @param req the requestor
     * @param name the requested permission name
     * @param timestamp the time when the request is requested
     * @return true if this delegation allows the req to perform 'name' at the given timestamp
     */
    public boolean isDelegated(byte[] req, String name, int timestamp) {
        // Both conditions must hold; the time check runs first, and if it fails the permission
        // lookup is skipped.
        return tc.isValid(timestamp) && permissionSet.contains(req, name);
    }


    @Override
    public String toString() {
        byte[] fr = this.fr;
        @SuppressWarnings("StringBufferReplaceableByString")
        StringBuilder builder = new StringBuilder();
        builder.append("deleg:")
                .append(fr == null ? "null" : Hex.create(fr))
                .append("-->")
                .append(Hex.create(to))
                .append(", ")
                .append(permissionSet.toString())
        ;

        return builder.toString();
    }


    /**
     * Creates the 'a' value given the re-delegation limit.
     *
     * @param reDelegationLimit
     *            the limit in the range [0, 0x0f]
     * @return a byte array with one byte with value 0 <= i <= 0x0f
     */
    public static byte[] createA(int reDelegationLimit) {
        // Same range as Builder.reDelegationLimit, but a bad value raises IllegalStateException
        // here rather than IllegalArgumentException.
        if (reDelegationLimit < 0 || reDelegationLimit > MAX_REDELEGATION_STEPS) {
            throw new IllegalStateException("reDelegationLimit is " + reDelegationLimit);
        }
        return new byte[] { (byte) reDelegationLimit };
    }

    /**
     * @return a byte array that represents 'any thing' in a {@link Delegation}'s
     *         permission set is valid for
     */
    public static byte[] anyThing() {
        // Returns a copy, so callers cannot alter the shared constant.
        return Util.copy(ANY_THING);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Delegation that = (Delegation) o;
        // Arrays are compared by content, and hashCode likewise hashes fr and to by content, which
        // keeps the two consistent.
        return reDelegationLimit == that.reDelegationLimit &&
                Objects.equals(signature, that.signature) &&
                Arrays.equals(fr, that.fr) &&
                Arrays.equals(to, that.to) &&
                Objects.equals(nonce, that.nonce) &&
                Objects.equals(toName, that.toName) &&
                Objects.equals(tc, that.tc) &&
                Objects.equals(permissionSet, that.permissionSet);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(signature, nonce, toName, tc, permissionSet, reDelegationLimit);
        result = 31 * result + Arrays.hashCode(fr);
        result = 31 * result + Arrays.hashCode(to);
        return result;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Delegation template) {
        return new Builder(template);
    }

    @JsonPOJOBuilder
    public static class Builder {
        private SaltSignature signature;
        private Long nonce = null;
        private byte[] from = null;
        private byte[] to = null;
        private String toName;
        private TimeConstraint tc = null;
        private GlobalPermissionSet permissionSet = null;
        private int reDelegLimit = 0;

        Builder() {
             // A new delegation gets the current time in milliseconds as its nonce unless another
             // one is set later.
             nonce = System.currentTimeMillis();
        }

        Builder(Delegation template) {
             // Reads the limit back from its one-byte form; the limit is at most 15, so the byte
             // is never negative.
             this.reDelegLimit = template.getReDelegationLimit()[0];
             this.nonce = template.getNonce();
             this.from = template.getFrom();
             this.to = template.getTo();
             this.toName = template.getToName();
             this.tc = template.getTimeConstraint();
             this.permissionSet = template.getPermissionSet();
             // fr and to arrive as copies through the getters; the time constraint, permission set
             // and signature are shared with the template.
             this.signature = template.getSignature();
        }

        public Builder nonce(long nonce) {
            this.nonce = nonce;
            return this;
        }

        /**
         * Accepts null, which build then rejects.
         */
        public Builder nonce(Long nonce) {
            this.nonce = nonce;
            return this;
        }

        public Builder signature(SaltSignature signature) {
            this.signature = signature;
            return this;
        }

        public Builder noRedelegations() {
            return reDelegationLimit(0);
        }

        public Builder freeReDelegations() {
            return reDelegationLimit(MAX_REDELEGATION_STEPS);
        }

        public Builder reDelegationLimit(int reDelegLimit) {
            // Example: 15 passes, while 16 or -1 throws.
            if (reDelegLimit < 0 || reDelegLimit > MAX_REDELEGATION_STEPS) {
                throw new IllegalArgumentException("bad reDelegationLimit, " + reDelegLimit);
            }
            this.reDelegLimit = reDelegLimit;
            return this;
        }

        public Builder from(byte[] from) {
            // A null argument is ignored and leaves any earlier value in place; a non-null one is
            // copied, so later changes by the caller do not reach the delegation.
            if (from != null)
            {
                this.from = Arrays.copyOf(from, from.length);
            }
            return this;
        }

        public Builder to(byte[] to) {
            if (to != null)
            {
                this.to = Arrays.copyOf(to, to.length);
            }
            return this;
        }


        public Builder toName(String toName) {
            this.toName = toName;
            return this;
        }


        public Builder tc(TimeConstraint tc) {
            this.tc = tc;
            return this;
        }

        public Builder always() {
            return tc(TimeConstraint.ALWAYS);
        }

        public Builder permissionSet(GlobalPermissionSet permissionSet) {
            this.permissionSet = permissionSet;
            return this;
        }

        /**
         * Shortcut for a permission set built with anyThing and anyTp.
         */
        public Builder everything() {
            return permissionSet(GlobalPermissionSet.builder().anyThing().anyTp().build());
        }

        public Builder withSignature(SaltSignature sig)
        {
            return this.signature(sig);
        }

        /**
         * Jackson uses this for 'a'. The byte is signed, so 0x0f gives 15 and is accepted, while
         * any value from 0x80 up turns negative and is rejected; an empty array throws
         * ArrayIndexOutOfBoundsException.
         */
        public Builder withA(byte[] a)
        {
            return this.reDelegationLimit(a[0]);
        }

        public Builder withN(Long n)
        {
            return this.nonce(n);
        }

        public Builder withFr(byte[] rawFr)
        {
            return this.from(rawFr);
        }

        public Builder withTo(byte[] to)
        {
            return this.to(to);
        }

        public Builder withTn(String tn)
        {
            return this.toName(tn);
        }

        /**
         * Parses the raw 'tc' bytes that getTc writes.
         */
        public Builder withTc(byte[] rawTc)
        {
            this.tc = TimeConstraint.fromBytes(rawTc);
            return this;
        }

        /**
         * Each element of 'p' becomes one item of a new permission set, which replaces any set
         * given earlier.
         */
        public Builder withP(Object... permissionData)
        {
            GlobalPermissionSet.Builder builder = GlobalPermissionSet.builder();
            for (Object obj : permissionData)
            {
                builder.withItem(obj);
            }
            return this.permissionSet(builder.build());
        }

        public Delegation build() {
            // Only the nonce, fr, to, a non-empty toName, the time constraint and the permission
            // set are mandatory; the signature may stay null and the limit defaults to 0.
            if (nonce == null) {
                throw new IllegalStateException("'n' field set to null, this is not allowed");
            }
            if (from == null) {
                throw new IllegalStateException("no 'fr' field was set, this is mandatory");
            }
            if (to == null) {
                throw new IllegalStateException("no 'to' field was set, this is mandatory");
            }
            if (toName == null){
                throw new IllegalStateException("missing toName, this is mandatory");
            }
            if (toName.length() == 0){
                throw new IllegalStateException("emtpy string as toName not allowed");
            }
            if (tc == null) {
                throw new IllegalStateException("no time constraint was set, this is mandatory");
            }
            if (permissionSet == null) {
                throw new IllegalStateException("no permission set");
            }
            return new Delegation(this);
        }
    }
}
