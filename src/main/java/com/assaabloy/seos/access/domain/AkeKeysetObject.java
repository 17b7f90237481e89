package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EccPublicKey;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/**
 * The keyset of an AKE key slot: the device's private key with either its AKE certificate and the
 * issuer's (IFD) root key, or the tags of the ADF objects that hold an X.509 certificate and the root
 * public key. Its data: the flags, then TLVs 80 (private key), and A1 (certificate) with 82 (root key)
 * or 83 (certificate tag) with 84 (root key tag).
 */
public final class AkeKeysetObject extends KeysetObject<AuthenticationKeysetFlags> {
    private final EccPrivateKey privateKey;
    private final AkeCertificate certificate;
    private final EccPublicKey ifdRootKey;
    private final SeosTag x509CertificateTag;
    private final SeosTag rootPublicKeyTag;

    public AkeKeysetObject(KeyNumber keyNumber, AuthenticationKeysetFlags keyFlags, EccPrivateKey privateKey,
                           AkeCertificate certificate, EccPublicKey ifdRootKey) {
        super(keyNumber, keyFlags);
        this.privateKey = privateKey;
        this.certificate = certificate;
        this.ifdRootKey = ifdRootKey;
        this.x509CertificateTag = null;
        this.rootPublicKeyTag = null;
    }

    public AkeKeysetObject(KeyNumber keyNumber, AuthenticationKeysetFlags keyFlags, EccPrivateKey privateKey,
                           SeosTag x509CertificateTag, SeosTag rootPublicKeyTag) {
        super(keyNumber, keyFlags);
        this.privateKey = privateKey;
        this.certificate = null;
        this.ifdRootKey = null;
        this.x509CertificateTag = x509CertificateTag;
        this.rootPublicKeyTag = rootPublicKeyTag;
    }

    public boolean isX509() {
        return x509CertificateTag != null;
    }

    public EccPrivateKey privateKey() {
        return privateKey;
    }

    public AkeCertificate certificate() {
        return certificate;
    }

    public EccPublicKey ifdRootKey() {
        return ifdRootKey;
    }

    public SeosTag x509CertificateTag() {
        return x509CertificateTag;
    }

    public SeosTag rootPublicKeyTag() {
        return rootPublicKeyTag;
    }

    private static FluentOutputStream tlv(FluentOutputStream out, int tag, byte[] value) {
        return out.write((byte) tag).writeLength(value.length).write(value);
    }

    @Override
    public byte[] seosData() {
        FluentOutputStream out = tlv(new FluentOutputStream().write(getKeyFlags().encodeRaw()), 0x80, privateKey.getBytes());
        if (isX509()) {
            tlv(tlv(out, 0x83, x509CertificateTag.tagBytes()), 0x84, rootPublicKeyTag.tagBytes());
        } else {
            tlv(tlv(out, 0xA1, certificate.encoded()), 0x82, ifdRootKey.uncompressedPoint());
        }
        return out.toByteArray();
    }
}
