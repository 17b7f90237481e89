/*
 * Supplies an elliptic-curve key pair to the EccKeyPairImpl base type, either freshly generated
 * through the Java security API or built from existing wrappers or encoded bytes. Three static
 * initializers create a shared KeyFactory, KeyPairGenerator and ECParameterSpec once when the
 * class loads. If the platform lacks a requested algorithm, the initializer throws
 * UnsupportedOperationException and the class cannot load. The no-argument constructor configures
 * the shared generator, draws a new pair and wraps its halves in EccPrivateKeyImpl and
 * EcPublicKeyDecoder. The overridden getters hand those wrappers back.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccKeyPairImpl;
import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EccPublicKey;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class EccKeyPairGenerator extends EccKeyPairImpl {

    /**
     * Static, so every instance shares one generator, and each no-argument constructor call
     * re-initializes this same object before generating.
     */
    public static final KeyPairGenerator keyPairGenerator;

    /**
     * Explicit curve parameters (field, generator point, order) expanded from a named curve at
     * class load.
     */
    public static final ECParameterSpec ecParameterSpec;

    public static final KeyFactory keyFactory;

    static {
        try {
            // Any NoSuchAlgorithmException here becomes unchecked, so callers never handle a
            // checked exception when touching the class.
            keyFactory = KeyFactory.getInstance(StringDecoder.decodeWithTwoKeys("",
                    (char) (CharMaskSource.charMask() ^ 0xb86ed7bc),
                    (char) (ShiftMaskSource.shiftMask() ^ 0xe5c60b0)));
        }catch (NoSuchAlgorithmException e){
            throw new UnsupportedOperationException(StringDecoder.decodeWithTwoKeys("",
                    (char) (SaltMaskSource.saltMask() ^ 0x58d05080),
                    (char) (CharMaskSource.charMask() ^ 0xb86ed7a9)));
        }
    }

    static {
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(StringDecoder.decodeWithThreeKeys("",
                    (char) (SaltMaskSource.saltMask() ^ 0x58d05091),
                    (char) (0xb86ed7bc ^ CharMaskSource.charMask()),
                    (char) (ShiftMaskSource.shiftMask() ^ 0xe5c60b9)));
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException(StringDecoder.decodeWithThreeKeys("",
                    (char) (SaltMaskSource.saltMask() ^ 0x58d05007),
                    (char) (SaltMaskSource.saltMask() ^ 0x58d05048),
                    (char) (SeedMaskSource.seedMask() ^ 0xfcf45aa8)));
        }
    }

    static {
        try {
            // The parameters object must be initialized with a named-curve spec before
            // getParameterSpec can return concrete values.
            AlgorithmParameters algParams = AlgorithmParameters.getInstance(StringDecoder.decodeWithThreeKeys("",
                    (char) (CharMaskSource.charMask() ^ 0xb86ed747),
                    (char) (SeedMaskSource.seedMask() ^ 0xfcf45a47),
                    (char) (SeedMaskSource.seedMask() ^ 0xfcf45aac)));
            algParams.init(new ECGenParameterSpec(StringDecoder.decodeWithTwoKeys("",
                    (char) (ShiftMaskSource.shiftMask() ^ 0xe5c60a3),
                    (char) (SaltMaskSource.saltMask() ^ 0x58d0506a))));
            // Converts the named-curve form into the explicit ECParameterSpec form that Java key
            // specs require.
            ecParameterSpec = algParams.getParameterSpec(ECParameterSpec.class);
        } catch (NoSuchAlgorithmException | InvalidParameterSpecException e) {
            throw new UnsupportedOperationException(StringDecoder.decodeWithTwoKeys("",
                    (char) (SaltMaskSource.saltMask() ^ 0x58d050e0),
                    (char) (CharMaskSource.charMask() ^ 0xb86ed7ab)) + e.getMessage());
        }
    }

    private final EccPrivateKeyImpl privateKey;

    private final EcPublicKeyDecoder publicKey;

    public EccKeyPairGenerator() {
        try {
            // Initialization must precede genKeyPair; without it the generator would use whatever
            // settings it last held or its provider default.
            keyPairGenerator.initialize(new ECGenParameterSpec(StringDecoder.decodeWithThreeKeys("",
                    (char) (SaltMaskSource.saltMask() ^ 0x58d0501e),
                    (char) (CharMaskSource.charMask() ^ 0xb86ed7c6),
                    (char) (SeedMaskSource.seedMask() ^ 0xfcf45aa8))));
            KeyPair keyPair = keyPairGenerator.genKeyPair();
            privateKey = new EccPrivateKeyImpl(keyPair.getPrivate());
            // The cast holds because the generator was obtained for an elliptic-curve algorithm
            // and initialized with an elliptic-curve spec.
            publicKey = new EcPublicKeyDecoder((ECPublicKey) keyPair.getPublic());
        } catch (InvalidAlgorithmParameterException e) {
            throw new UnsupportedOperationException(StringDecoder.decodeWithTwoKeys("",
                    (char) (SeedMaskSource.seedMask() ^ 0xfcf45ab8),
                    (char) (CharMaskSource.charMask() ^ 0xb86ed7a9)) + e.getMessage());
        }
    }

    /**
     * Stores the given wrappers as they are, without checking that they belong to the same pair.
     */
    public EccKeyPairGenerator(EcPublicKeyDecoder publicKey, EccPrivateKeyImpl privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * Argument order is public bytes first, then private bytes; swapping them feeds each decoder
     * the wrong encoding.
     */
    public EccKeyPairGenerator(byte[] pbKey, byte[] prKey) {
        this.publicKey = new EcPublicKeyDecoder(pbKey);
        this.privateKey = new EccPrivateKeyImpl(prKey);
    }

    @Override
    public EccPrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public EccPublicKey getPublicKey() {
        return publicKey;
    }

}
