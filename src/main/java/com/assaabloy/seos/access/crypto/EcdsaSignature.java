package com.assaabloy.seos.access.crypto;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.BigIntegers;

/** An ECDSA signature (r, s), in ASN.1 DER or raw (r then s, 32 bytes each) form. */
public final class EcdsaSignature {
    private static final int COORDINATE_LENGTH = 32;

    private final BigInteger r;
    private final BigInteger s;

    public EcdsaSignature(BigInteger r, BigInteger s) {
        this.r = r;
        this.s = s;
    }

    public static EcdsaSignature decodeAsn1(byte[] der) {
        ASN1Sequence sequence = ASN1Sequence.getInstance(der);
        if (sequence.size() != 2) {
            throw new IllegalArgumentException("an ECDSA signature is a sequence of two integers");
        }
        return new EcdsaSignature(ASN1Integer.getInstance(sequence.getObjectAt(0)).getPositiveValue(),
                ASN1Integer.getInstance(sequence.getObjectAt(1)).getPositiveValue());
    }


    /** r then s, each half of {@code raw}. */
    public static EcdsaSignature decodeRaw(byte[] raw) {
        int half = raw.length / 2;
        return new EcdsaSignature(BigIntegers.fromUnsignedByteArray(raw, 0, half),
                BigIntegers.fromUnsignedByteArray(raw, half, half));
    }

    public byte[] encodeAsn1() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(r));
        vector.add(new ASN1Integer(s));
        try {
            return new DERSequence(vector).getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encodeRaw() {
        byte[] raw = new byte[2 * COORDINATE_LENGTH];
        BigIntegers.asUnsignedByteArray(r, raw, 0, COORDINATE_LENGTH);
        BigIntegers.asUnsignedByteArray(s, raw, COORDINATE_LENGTH, COORDINATE_LENGTH);
        return raw;
    }
}
