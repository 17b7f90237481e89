/*
 * Supplies session challenge material: 4-, 8- and 16-byte nonces and an ephemeral ECC key pair. A
 * flag set at construction switches every getter between fresh output and the fixed values in the
 * nested Fixed class. In fixed mode the key parts become a key pair through the
 * ApplicationSettings given to the constructor. Other classes, such as MutualAuthCommand, also
 * call randomBytes directly, and every caller shares the one static SecureRandom.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccKeyPair;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.security.SecureRandom;

public class ChallengeGenerator {
    public static final SecureRandom random = new SecureRandom();
    private final boolean useFixedNonces;
    private final ApplicationSettings keyPairSource;

    public ChallengeGenerator(boolean useFixedNonces, ApplicationSettings keyPairSource) {
        this.useFixedNonces = useFixedNonces;
        this.keyPairSource = keyPairSource;
    }

    /**
     * A length of zero gives an empty array, and a negative length makes the allocation throw
     * NegativeArraySizeException.
     */
    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * In fixed mode every call returns the same static array, so a caller that writes into it
     * changes what later callers get; getNonce8 and getNonce16 behave the same way.
     */
    public byte[] getNonce4() {
        return useFixedNonces ? Fixed.fixedNonce4 : ChallengeGenerator.randomBytes(4);
    }

    /**
     * In fixed mode each call wraps keyPartX as the public key and keyPartY as the private key in
     * a new holder; otherwise keyPairSource generates a new pair.
     */
    public EccKeyPair getEphemeralKeyPair() {
        return useFixedNonces
                ? new EccKeyPairHolder(keyPairSource.eccPublicKey(Fixed.keyPartX), keyPairSource.eccPrivateKey(Fixed.keyPartY))
                : keyPairSource.generateKeyPair();
    }

    public byte[] getNonce8() {
        return useFixedNonces ? Fixed.fixedNonce8 : randomBytes(8);
    }

    public byte[] getNonce16() {
        return useFixedNonces ? Fixed.fixedNonce16 : randomBytes(16);
    }

    /** The fixed nonces and key parts, decoded when fixed nonces are first used. */
    private static final class Fixed {
        private static final byte[] fixedNonce8;
        private static final byte[] fixedNonce16;
        private static final byte[] keyPartY;
        public static final byte[] keyPartX;
        private static final byte[] fixedNonce4;

        static {
            fixedNonce8 = HexUtils.toBytes(StringDecoder.decode("",
                    (char) (SplitMix64.nextInt() ^ 0x58d050f3),
                    (char) (XorShift128Plus.nextInt() ^ 0xe5c60b9)));
            fixedNonce16 = HexUtils.toBytes(StringDecoder.decodeExtended("",
                    (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a72),
                    (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a9c),
                    (char) (RandomSource.nextInt() ^ 0xb86ed7ae)));
            keyPartY = HexUtils.toBytes(StringDecoder.decodeExtended("",
                    (char) (RandomSource.nextInt() ^ 0xb86ed756),
                    (char) (XorShift128Plus.nextInt() ^ 0xe5c608e),
                    (char) (RandomSource.nextInt() ^ 0xb86ed7a9)));
            keyPartX = HexUtils.toBytes(StringDecoder.decode("",
                    (char) (RandomSource.nextInt() ^ 0xb86ed7b7),
                    (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aaf)));
            fixedNonce4 = HexUtils.toBytes(StringDecoder.decode("",
                    (char) (RandomSource.nextInt() ^ 0xb86ed7cd),
                    (char) (RandomSource.nextInt() ^ 0xb86ed7a4)));
        }
    }
}
