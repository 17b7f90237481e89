package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * An object identifier naming an ADF: the DER content octets of an OID (tag 06) or of a relative OID (tag 0D).
 * Its state (enabled, enabled for one use, disabled) travels in the tag's class bits when the OID is made
 * state-aware ({@link #stateAwareOid}): 0x40 for one use, 0x80 for disabled.
 */
public final class Oid implements WritableSeosObject {
    public enum Type {
        FULL(0x06), RELATIVE(0x0D);

        final int tag;

        Type(int tag) {
            this.tag = tag;
        }
    }

    public enum State {
        ENABLED(0x00), ENABLED_ONE_USE(0x40), DISABLED(0x80);

        final int tagBits;

        State(int tagBits) {
            this.tagBits = tagBits;
        }
    }

    private final Type type;
    private final State state;
    private final byte[] data;
    private final boolean stateAware;

    public Oid(byte[] data) {
        this(Type.FULL, data);
    }

    public Oid(Type type, byte[] data) {
        this(type, State.ENABLED, data, false);
    }

    private Oid(Type type, State state, byte[] data, boolean stateAware) {
        this.type = type;
        this.state = state;
        this.data = data == null ? new byte[0] : data.clone();
        this.stateAware = stateAware;
    }

    /** The same OID whose tag carries its state. */
    public static Oid stateAwareOid(Oid oid) {
        return new Oid(oid.type, oid.state, oid.data, true);
    }

    /** The same OID in another state; a state other than ENABLED is carried in the tag, as {@link #fromTlv} reads it. */
    public Oid withState(State newState) {
        return new Oid(type, newState, data, stateAware || newState != State.ENABLED);
    }

    /** The OID, type and state that a tag 06/0D with state bits names; null for any other tag. */
    static Oid fromTlv(int tag, byte[] data) {
        for (Type type : Type.values()) {
            for (State state : State.values()) {
                if (tag == (type.tag | state.tagBits)) {
                    return new Oid(type, state, data, state != State.ENABLED);
                }
            }
        }
        return null;
    }

    /** Encodes "1.2.752..." as DER content octets. */
    public static Oid fromDotNotation(String dotted) {
        String[] parts = dotted.trim().split("\\.");
        if (parts.length < 2) {
            throw new SeosException("Not an OID: " + dotted);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeArc(out, new BigInteger(parts[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(parts[1])));
            for (int i = 2; i < parts.length; i++) {
                writeArc(out, new BigInteger(parts[i]));
            }
            return new Oid(Type.FULL, out.toByteArray());
        } catch (NumberFormatException e) {
            throw new SeosException("Not an OID: " + dotted, e);
        }
    }

    private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
        if (arc.signum() < 0) {
            throw new NumberFormatException("negative arc");
        }
        int groups = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int i = groups - 1; i >= 0; i--) {
            int septet = arc.shiftRight(7 * i).intValue() & 0x7F;
            out.write(i == 0 ? septet : septet | 0x80);
        }
    }

    /** The dot notation of a full OID (the arcs of a relative one). */
    public String toDotNotation() {
        StringBuilder text = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        boolean first = type == Type.FULL;
        for (byte b : data) {
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7F));
            if ((b & 0x80) == 0) {
                if (first) {
                    int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                    text.append(top).append('.').append(arc.subtract(BigInteger.valueOf(40L * top)));
                    first = false;
                } else {
                    text.append(text.length() == 0 ? "" : ".").append(arc);
                }
                arc = BigInteger.ZERO;
            }
        }
        return text.toString();
    }

    public Type oidType() {
        return type;
    }

    public State oidState() {
        return state;
    }

    @Override
    public SeosTag seosTag() {
        return new SeosTag(stateAware ? type.tag | state.tagBits : type.tag);
    }

    @Override
    public byte[] seosData() {
        return data.clone();
    }

    public String dataAsHex() {
        return HexUtils.toHex(data);
    }

    @Override
    public boolean writeEmpty() {
        return false;
    }

    @Override
    public AmrObjectPriority amrObjectPriority() {
        return AmrObjectPriority.DATA_PRIORITY;
    }

    /** Same type and identifier; the state is not part of an OID's identity. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Oid && ((Oid) other).type == type && Arrays.equals(((Oid) other).data, data);
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return toDotNotation();
    }
}
