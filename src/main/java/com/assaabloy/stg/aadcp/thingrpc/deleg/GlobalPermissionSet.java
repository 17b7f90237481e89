/*
 * Holds an ordered list of permission items, where each thing entry is followed by the permission
 * names granted on it, and answers whether a given thing holds a given permission. The Builder
 * collects items in order, either one by one or as a whole list, and build freezes them into an
 * array; Jackson deserializes through the same Builder. contains walks that array once, letting
 * each thing entry switch the following names on or off, with a fixed one-byte thing id and the
 * name "*" acting as wildcards. PArrayItem pairs a type tag with a byte[] or String payload and
 * compares payloads by content.
 */
package com.assaabloy.stg.aadcp.thingrpc.deleg;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.Hex;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Permission tuple permutation values.
 * <p>
 * The p array defines a sequence of permission tuples as follows:<br>
 * <sub>
 * {@code permission_tuples = thing { tp }}
 * </sub>
 * <br>
 * The <b>thing</b> may be any thing.
 * <p>
 * The <b>tp</b>s may be any permission of the thing.
 * <p>
 * Thus, one thing el may have many permissions denoted as
 * {@code { el, read}, {el, contact}, ... etc}, or likewise expressed as
 * {@code el { read contact ...}}.
 * <p>
 * This class represents a set of permission tuple permutations of the form
 * described above.
 */
@JsonDeserialize(builder = GlobalPermissionSet.Builder.class)
public class GlobalPermissionSet {

    GlobalPermissionSet() {

    }

    /**
     * Same value as ThingPermission.ANY_PERMISSION_ID, so a name added through anyTp matches any
     * requested permission in contains.
     */
    private static final String ANY_TP = "*";

    // Thing id that matches any thing.
    private static final byte[] ANY_THING = {0x0b};

    /**
     * @return a copy of the permission tuple items
     */
    public PArrayItem[] getpArray() {
        // The array is cloned but the items are shared; their fields are final, though a thing's
        // byte[] payload is itself still a mutable array.
        return pArray.clone();
    }

    /**
     * Assigned only by Builder.build.
     */
    private PArrayItem[] pArray;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only names listed after the most recent thing entry count, and that entry must equal the
     * requested thing or the wildcard id. For items THING:a, TP:read, THING:b, TP:*, asking for
     * (b, "write") skips read because a does not match, then THING:b enables the next name and "*"
     * matches, returning true. Asking for (a, "write") returns false, and an empty array always
     * returns false.
     */
    public boolean contains(byte[] thing, String tpName) {

        boolean isFirstThing = false;

        for (PArrayItem pArrayItem : pArray) {
            switch (pArrayItem.type) {
                case THING:
                    byte[] granted = (byte[]) pArrayItem.data;
                    // Reassigned on every thing entry, so a match on an earlier thing does not
                    // carry over past a later thing that does not match.
                    isFirstThing = Arrays.equals(granted, thing)
                            || Arrays.equals(granted, ANY_THING);
                    break;
                case TP:
                    if (isFirstThing) {
                        String hpName = (String) pArrayItem.data;
                        boolean found = hpName.equals(tpName)
                                || hpName.equals(ThingPermission.ANY_PERMISSION_ID);

                        if (found) {
                            // authorized!
                            return true;
                        }
                    }
                    break;
                default:
                    throw new Error("bad type, " + pArrayItem.type.toString());
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (PArrayItem pArrayItem : pArray) {
            sb.append(pArrayItem.toString()).append(' ');
        }
        return sb.toString();
    }

    /**
     * Compares item by item through PArrayItem.equals, so order matters and byte payloads compare
     * by content.
     */
    @Override
    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        if (aThat == null || getClass() != aThat.getClass()) return false;
        GlobalPermissionSet that = (GlobalPermissionSet) aThat;
        return Arrays.equals(pArray, that.pArray);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(pArray);
    }

    @JsonPOJOBuilder
    public final static class Builder {
        /**
         * Replaced outright by withpItems and withpArray, so any items added before those calls
         * are dropped.
         */
        List<PArrayItem> pItems = new ArrayList<>();

        Builder() {
        }

        public Builder thing(byte[] thing) {
            this.pItems.add(new PArrayItem(PArrayItemType.THING, thing));
            return this;
        }

        public Builder anyThing() {
            this.thing(ANY_THING);
            return this;
        }

        public Builder anyTp() {
            this.tp(ANY_TP);
            return this;
        }

        /**
         * Only checks that some item already exists, so a name can't come first; it does not
         * require the item just before it to be a thing.
         */
        public Builder tp(String tp) {
            if (this.pItems.isEmpty()) {
                throw new IllegalStateException("first p-array element must be a thing specification");
            }
            this.pItems.add(new PArrayItem(PArrayItemType.TP, tp));
            return this;
        }

        /**
         * Keeps the caller's list itself, so later thing or tp calls add to that same list.
         */
        public Builder withpItems(List<PArrayItem> pItems) {
            this.pItems = pItems;
            return this;
        }

        /**
         * Arrays.asList returns a fixed-size list backed by the argument, so a later thing or tp
         * call on this builder throws UnsupportedOperationException.
         */
        public Builder withpArray(PArrayItem... pArray) {
            this.pItems = Arrays.asList(pArray);
            return this;
        }

        /**
         * Dispatches on runtime type: a non-empty byte[] becomes a thing entry, and a non-empty
         * String becomes a name entry via tp, which also fails if nothing comes before it.
         * Anything else is rejected.
         */
        public Builder withItem(Object item) {
            if (item instanceof byte[]) {
                byte[] thing = (byte[]) item;

                if (thing.length < 1) {
                    throw new IllegalArgumentException("bad p-array");
                }
                thing(thing);

            } else if (item instanceof String) {
                final String hpName = (String) item;

                if (hpName.length() == 0) {
                    throw new IllegalArgumentException("bad p-array, empty hp string as hpName");
                }

                tp(hpName);

            } else {
                throw new IllegalArgumentException(
                        "bad p-array type: " + item.getClass().getSimpleName()
                                + ", not one of bytes/string");
            }
            return this;
        }

        /**
         * Copies the collected items into a new array; EMPTY_ARRAY only fixes the element type for
         * toArray.
         */
        public GlobalPermissionSet build() {
            GlobalPermissionSet thingPermTuples = new GlobalPermissionSet();
            thingPermTuples.pArray =
                    pItems.toArray(PArrayItem.EMPTY_ARRAY);
            return thingPermTuples;
        }

    }

    public enum PArrayItemType {
        THING,
        TP
    }

    /**
     * data is meant to be a byte[] for THING and a String for TP, but nothing here enforces that
     * pairing. toString and the THING branch of equals cast by type, so a mismatched item throws
     * ClassCastException there.
     */
    @JsonDeserialize(builder = PArrayItem.Builder.class)
    public static class PArrayItem implements ThingRpcSerializable {

        public static final PArrayItem[] EMPTY_ARRAY = new PArrayItem[0];

        public final PArrayItemType type;
        public final Object data;

        PArrayItem(PArrayItemType type, Object data) {
            this.type = type;
            this.data = data;
        }

        PArrayItem(Builder builder) {
            this.type = builder.type;
            this.data = builder.data;
        }

        @JsonProperty("type")
        public PArrayItemType getType() {
            return type;
        }

        @JsonProperty("data")
        public Object getData() {
            return data;
        }

        @Override
        public String toString() {
            String dataS;
            if (type == PArrayItemType.THING) {
                dataS = Hex.create(((byte[]) data));
            } else {
                dataS = ((String) data);
            }
            return type.name() + ":" + dataS;
        }

        @Override
        public boolean equals(Object aThat) {
            if (this == aThat) return true;
            if (aThat == null || getClass() != aThat.getClass()) return false;
            PArrayItem pArrayItem = (PArrayItem) aThat;
            if (this.type != pArrayItem.type) {
                return false;
            }
            switch (this.type) {
                case TP:
                    return Objects.equals(
                            this.data,
                            pArrayItem.data);
                case THING:
                    return Arrays.equals(
                            ((byte[]) this.data),
                            ((byte[]) pArrayItem.data));
                default:
                    return this.type == pArrayItem.type
                            && Objects.equals(this.data,
                            pArrayItem.data);
            }
        }

        @Override
        public int hashCode() {
            // deepHashCode hashes a byte[] payload by its content, which keeps it consistent with
            // the content comparison in equals.
            return Arrays.deepHashCode(new Object[]{this.type, this.data});
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private PArrayItemType type;
            private Object data;

            Builder() {
            }

            public Builder withType(PArrayItemType type) {
                this.type = type;
                return this;
            }

            public Builder withData(Object data) {
                this.data = data;
                return this;
            }

            /**
             * Both known types take the same constructor; a null type makes the switch throw
             * NullPointerException before the default branch is reached.
             */
            public PArrayItem build() {
                switch (type) {
                    case THING:
                        return new PArrayItem(this);
                    case TP:
                        return new PArrayItem(this);
                    default:
                        throw new IllegalArgumentException("unknown type: " + this.type);
                }
            }
        }

    }

}
