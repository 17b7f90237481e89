package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EccPublicKey;
import com.assaabloy.seos.access.crypto.EcdsaSignature;
import com.assaabloy.seos.access.crypto.InvalidSignatureException;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

/**
 * The certificate of an AKE key: the certified public point (tag 86) followed by the issuer's ECDSA
 * signature over that TLV (tag 5F37, r and s of 32 bytes each).
 */
public final class AkeCertificate {
    private static final byte PUBLIC_POINT_TAG = (byte) 0x86;
    private static final byte[] SIGNATURE_TAG = {0x5F, 0x37};

    private final byte[] publicPoint;
    private final byte[] signature;

    private AkeCertificate(byte[] publicPoint, byte[] signature) {
        this.publicPoint = publicPoint;
        this.signature = signature;
    }

    private static byte[] body(byte[] publicPoint) {
        return new FluentOutputStream().write(PUBLIC_POINT_TAG).writeLength(publicPoint.length).write(publicPoint).toByteArray();
    }

    /** Certifies {@code subject}'s key with {@code issuer}'s signature. */
    public static AkeCertificate create(EccPublicKey subject, EccPrivateKey issuer) {
        byte[] point = subject.uncompressedPoint();
        return new AkeCertificate(point, issuer.sign(body(point)).encodeRaw());
    }

    public static AkeCertificate parse(byte[] encoded) {
        int[] position = {0};
        byte[] point = readValue(encoded, position, new byte[]{PUBLIC_POINT_TAG});
        byte[] signature = readValue(encoded, position, SIGNATURE_TAG);
        return new AkeCertificate(point, signature);
    }

    /** Parses the certificate and checks that {@code issuerKey} signed it. */
    public static AkeCertificate parse(byte[] encoded, EccPublicKey issuerKey) throws InvalidSignatureException {
        AkeCertificate certificate = parse(encoded);
        issuerKey.verify(body(certificate.publicPoint), EcdsaSignature.decodeRaw(certificate.signature));
        return certificate;
    }

    private static byte[] readValue(byte[] data, int[] position, byte[] tag) {
        int at = position[0];
        if (data.length < at + tag.length + 1
                || !Arrays.equals(Arrays.copyOfRange(data, at, at + tag.length), tag)) {
            throw new SeosException("not an AKE certificate");
        }
        at += tag.length;
        int length = data[at++] & 0xFF;
        if (length == 0x81) {
            length = data[at++] & 0xFF;
        }
        if (data.length < at + length) {
            throw new SeosException("AKE certificate cut short");
        }
        position[0] = at + length;
        return Arrays.copyOfRange(data, at, at + length);
    }

    public byte[] encoded() {
        return new FluentOutputStream().write(body(publicPoint))
                .write(SIGNATURE_TAG).writeLength(signature.length).write(signature).toByteArray();
    }

    /** The certified public point, uncompressed. */
    public byte[] publicPoint() {
        return publicPoint.clone();
    }
}
