/*
 * Wraps an AKE certificate behind one interface with two implementations picked by create. One
 * parses the bytes through a JCA CertificateFactory and checks them against a root public key read
 * from the SeosApplication. The other hands parsing and signature checking to AkeCertificate using
 * the keyset's IFD root key. Both parse lazily and cache the result until setEncoded replaces the
 * bytes and clears the cache.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.InvalidSignatureException;
import com.assaabloy.seos.access.domain.AkeCertificate;
import com.assaabloy.seos.access.domain.AkeKeysetObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.WritableSeosObject;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.ECPointUtil;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;

/**
 * AKE certificate is parsed once and then reused.
 */
public interface AkeCertificateSource {

    byte[] getEncoded();

    /**
     * The point returned here comes from the bytes given to create or setEncoded, whereas
     * certificatePoint comes from the certificate already stored in the keyset or application.
     */
    byte[] publicPoint() throws InvalidSignatureException, CertificateException;

    /**
     * Failure is reported only by exceptions; the X509 path checks the signature against the
     * stored root key, while the parsed path treats a successful parse with the IFD root key as
     * verification.
     */
    void verify() throws InvalidSignatureException, CertificateException, InvalidKeyException, NoSuchProviderException, SignatureException;

    byte[] certificatePoint();

    /**
     * Implementations copy the array and drop any cached parse, so the next call parses the new
     * bytes.
     */
    void setEncoded(byte[] certificate);

    void parse() throws CertificateException;

    /**
     * The application is passed only to the X509 path; the parsed path needs nothing beyond the
     * keyset.
     */
    static AkeCertificateSource create(boolean useX509, SeosApplication application, AkeKeysetObject keysetObject,
                                       byte[] certificate) {
        if (useX509)
            return new X509Source(certificate, application, keysetObject);
        else
            return new ParsedAkeCertificateSource(certificate, keysetObject);
    }

    class X509Source implements AkeCertificateSource {

        /**
         * Curve parameters are looked up once at class load; namedCurve turns them into the JCA
         * form that ECPointUtil and ECPublicKeySpec need in verify.
         */
        private static final ECNamedCurveParameterSpec curveSpec = ECNamedCurveTable.getParameterSpec(StringDecoder.decodeWithTwoKeys("",
                (char) (StringKeyAlpha.value() ^ 0xe5c60f0),
                (char) (StringKeyAlpha.value() ^ 0xe5c60b8)));
        private static final ECNamedCurveSpec namedCurve =
                new ECNamedCurveSpec(curveSpec.getName(), curveSpec.getCurve(), curveSpec.getG(), curveSpec.getN());

        /**
         * Both factories are shared by every instance and set in the static blocks below; a failed
         * lookup throws during class initialization, so the class cannot be used at all.
         */
        private static final CertificateFactory certificateFactory;
        private static final KeyFactory keyFactory;
        
        /**
         * A null value means not yet parsed; setEncoded resets it to null.
         */
        private X509Certificate cachedCertificate = null;

        private byte[] certificateBytes;
        private final SeosApplication application;
        private final AkeKeysetObject keysetObject;

        static {
            try {
                certificateFactory = CertificateFactory.getInstance(StringDecoder.decodeWithTwoKeys("",
                        (char) (StringKeyBeta.value() ^ 0x58d05025),
                        (char) (StringKeyBeta.value() ^ 0x58d0506b)));
            } catch (CertificateException ce) {
                throw ErrorFactory.unknownStatus(StringDecoder.decodeWithThreeKeys("",
                        (char) (StringKeyBeta.value() ^ 0x58d050ca),
                        (char) (StringKeyGamma.value() ^ 0xb86ed7c1),
                        (char) (StringKeyGamma.value() ^ 0xb86ed7ab)));
            }
        }

        static {
            try {
                keyFactory = KeyFactory.getInstance(StringDecoder.decodeWithThreeKeys("",
                        (char) (StringKeyGamma.value() ^ 0xb86ed7b0),
                        (char) (StringKeyGamma.value() ^ 0xb86ed715),
                        (char) (StringKeyAlpha.value() ^ 0xe5c60bf)));
            } catch (NoSuchAlgorithmException e) {
                throw ErrorFactory.unknownStatus(StringDecoder.decodeWithTwoKeys("",
                        (char) (StringKeyGamma.value() ^ 0xb86ed7a9),
                        (char) (StringKeyDelta.value() ^ 0xfcf45aa3)));
            }
        }

        public X509Source(byte[] certificateBytes, SeosApplication application, AkeKeysetObject keysetObject) {
            // Cloning keeps later changes to the caller's array from altering the bytes that are
            // parsed lazily.
            this.certificateBytes = certificateBytes.clone();
            this.application = application;
            this.keysetObject = keysetObject;
        }

        private X509Certificate certificate() throws CertificateException {
            // The bytes are parsed only on first use; if parsing throws, the field stays null and
            // the next call tries again.
            if (cachedCertificate == null) {
                cachedCertificate = parseCertificate(certificateBytes);
            }
            return cachedCertificate;
        }

        public static X509Certificate parseCertificate(byte[] encoded) throws CertificateException {
            // Empty input is rejected with wrongData before it reaches the factory.
            if (encoded.length == 0)
                throw ErrorFactory.wrongData(StringDecoder.decodeWithTwoKeys("",
                        (char) (StringKeyBeta.value() ^ 0x58d05002),
                        (char) (StringKeyDelta.value() ^ 0xfcf45aa2)));
            ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
            return (X509Certificate) certificateFactory.generateCertificate(bais);
        }

        private byte[] readObject(SeosApplication application, SeosTag seosTag, String message) {
            // A missing tag becomes a wrongData error carrying the caller's message.
            WritableSeosObject writableSeosObject = application.getDataForTag(seosTag).orThrow
                    (() -> ErrorFactory.wrongData(message));
            return writableSeosObject.seosData();
        }

        public static byte[] publicPointOf(byte[] x509Encoded) {
            try {
                // The checked CertificateException is turned into an unknownStatus error, so
                // static callers need no throws clause.
                return publicPointOf(parseCertificate(x509Encoded));
            } catch (CertificateException e) {
                throw ErrorFactory.unknownStatus(StringDecoder.decodeWithTwoKeys("",
                        (char) (StringKeyBeta.value() ^ 0x58d050c6),
                        (char) (StringKeyDelta.value() ^ 0xfcf45aaf)));
            }
        }

        public static byte[] publicPointOf(Certificate x509Certificate) {
            // Only EC public keys can be encoded as a point; any other key type is rejected as
            // wrong data.
            if (!(x509Certificate.getPublicKey() instanceof ECPublicKey)) {
                throw ErrorFactory.wrongData(StringDecoder.decodeWithThreeKeys("",
                        (char) (StringKeyGamma.value() ^ 0xb86ed7aa),
                        (char) (StringKeyDelta.value() ^ 0xfcf45a12),
                        (char) (StringKeyBeta.value() ^ 0x58d0506e)));
            }
            return encodeKey((ECPublicKey) x509Certificate.getPublicKey());
        }

        /**
         * Returns the raw data stored under the keyset's X.509 certificate tag, not the bytes held
         * by this instance.
         */
        private byte[] buildTlv() {
            return readObject(application, keysetObject.x509CertificateTag(),
                    StringDecoder.decodeWithTwoKeys("",
                            (char) (StringKeyBeta.value() ^ 0x58d05008),
                            (char) (StringKeyGamma.value() ^ 0xb86ed7ae)));
        }

        // 0x04 marks an uncompressed point, followed by X and Y
        private static byte[] encodeKey(ECPublicKey key) {
            // If toUnsigned32Bytes yields 32 bytes for each coordinate, the result is 1 + 32 + 32
            // = 65 bytes.
            return TlvBuilder2.create().writeByte((byte) 4)
                    .raw(CryptoUtils.toUnsigned32Bytes(key.getW().getAffineX()))
                    .raw(CryptoUtils.toUnsigned32Bytes(key.getW().getAffineY()))
                    .toByteArray();
        }

        @Override
        public byte[] getEncoded() {
            return buildTlv();
        }

        @Override
        public byte[] publicPoint() throws CertificateException {
            return publicPointOf(certificate());
        }

        @Override
        public void verify() throws CertificateException, InvalidKeyException, NoSuchProviderException, SignatureException {
            // The root key is stored as an encoded EC point and is decoded on namedCurve, so it
            // must be a point on that curve.
            byte[] publicKeyBytes = readObject(application, keysetObject.rootPublicKeyTag(), StringDecoder.decodeWithTwoKeys("",
                    (char) (StringKeyAlpha.value() ^ 0xe5c6073),
                    (char) (StringKeyAlpha.value() ^ 0xe5c60ba)));
            ECPublicKeySpec keySpec = new ECPublicKeySpec(ECPointUtil.decodePoint(namedCurve.getCurve(), publicKeyBytes), namedCurve);
            try {
                PublicKey publicKey = keyFactory.generatePublic(keySpec);
                // certificate() may parse at this point; a wrong signature surfaces as
                // SignatureException from verify.
                certificate().verify(publicKey);
            } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
                throw ErrorFactory.unknownStatus(StringDecoder.decodeWithThreeKeys("",
                        (char) (StringKeyAlpha.value() ^ 0xe5c60f2),
                        (char) (StringKeyBeta.value() ^ 0x58d05000),
                        (char) (StringKeyBeta.value() ^ 0x58d0506c)));
            }
        }

        @Override
        public byte[] certificatePoint() {
            // The stored certificate is parsed again on every call; the result is not cached.
            return X509Source.publicPointOf(buildTlv());
        }

        @Override
        public void setEncoded(byte[] certificate) {
            this.certificateBytes = certificate.clone();
            this.cachedCertificate = null;
        }

        @Override
        public void parse() throws CertificateException {
            // Forces the lazy parse so that bad bytes show up as CertificateException now rather
            // than on a later call.
            certificate();
        }
    }

    class ParsedAkeCertificateSource implements AkeCertificateSource {
        private AkeCertificate parsedCertificate = null;
        private byte[] certificateBytes;
        private final AkeKeysetObject keysetObject;

        public ParsedAkeCertificateSource(byte[] certificateBytes, AkeKeysetObject keysetObject) {
            this.certificateBytes = certificateBytes.clone();
            this.keysetObject = keysetObject;
        }

        private AkeCertificate certificate() throws InvalidSignatureException {
            if (parsedCertificate == null) {
                // Parsing with the IFD root key also checks the signature; on failure
                // InvalidSignatureException propagates and the cache stays null.
                parsedCertificate = AkeCertificate.parse(certificateBytes, keysetObject.ifdRootKey());
            }
            return this.parsedCertificate;
        }

        @Override
        public byte[] getEncoded() {
            // The encoding comes from the keyset's certificate rather than from certificateBytes.
            return keysetObject.certificate().encoded();
        }

        @Override
        public byte[] publicPoint() throws InvalidSignatureException {
            return certificate().publicPoint();
        }

        @Override
        public void verify() throws InvalidSignatureException {
            // Only the first call actually checks the signature; later calls return the cached
            // certificate without checking again.
            certificate();
        }

        @Override
        public byte[] certificatePoint() {
            return keysetObject.certificate().publicPoint();
        }

        @Override
        public void setEncoded(byte[] certificate) {
            this.certificateBytes = certificate.clone();
            this.parsedCertificate = null;
        }

        @Override
        public void parse() {
            // The parse result is discarded and the cache is not filled, so certificate() still
            // parses with the root key later.
            AkeCertificate.parse(certificateBytes);
        }
    }
}
