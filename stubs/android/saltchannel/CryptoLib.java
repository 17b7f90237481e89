/*
 * Stand-in for the Salt Channel library (saltchannel), which no registry serves: written for this
 * project from the calls that com.assaabloy.stg makes, on Bouncy Castle's Ed25519, X25519 and
 * ChaCha20-Poly1305. Signing keys are Ed25519 (secret key: 32-byte seed followed by the
 * public key), encryption keys X25519.
 */
package saltchannel;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.math.ec.rfc8032.Ed25519;

import saltchannel.util.KeyPair;
import saltchannel.util.Rand;

public class CryptoLib {
    public static final int SIGNATURE_SIZE = 64;
    private final Rand rand;

    private CryptoLib(Rand rand) {
        this.rand = rand;
    }

    public static CryptoLib createSecure() {
        return new CryptoLib(createSecureRand());
    }

    public Rand getRand() {
        return rand;
    }

    public static Rand createSecureRand() {
        final SecureRandom random = new SecureRandom();
        return random::nextBytes;
    }

    public static KeyPair createSigKeys(Rand rand) {
        byte[] seed = new byte[32];
        rand.randomBytes(seed);
        return createSigKeysFromSec(seed);
    }

    /**
     * @param sec the 32-byte seed, or the 64-byte secret key (seed, public key) that starts with it
     */
    public static KeyPair createSigKeysFromSec(byte[] sec) {
        if (sec.length != 32 && sec.length != 64) {
            throw new IllegalArgumentException("secret signing key must be 32 or 64 bytes, not " + sec.length);
        }
        byte[] seed = Arrays.copyOf(sec, 32);
        byte[] pub = new Ed25519PrivateKeyParameters(seed, 0).generatePublicKey().getEncoded();
        byte[] fullSec = Arrays.copyOf(seed, 64);
        System.arraycopy(pub, 0, fullSec, 32, 32);
        return new KeyPair(fullSec, pub);
    }

    public static KeyPair createEncKeys(Rand rand) {
        byte[] sec = new byte[32];
        rand.randomBytes(sec);
        return new KeyPair(sec, new X25519PrivateKeyParameters(sec, 0).generatePublicKey().getEncoded());
    }

    /**
     * @return the 64-byte signature followed by the message
     */
    public static byte[] sign(byte[] message, byte[] sec) {
        byte[] signed = new byte[SIGNATURE_SIZE + message.length];
        new Ed25519PrivateKeyParameters(sec, 0).sign(Ed25519.Algorithm.Ed25519, null, message, 0, message.length, signed, 0);
        System.arraycopy(message, 0, signed, SIGNATURE_SIZE, message.length);
        return signed;
    }

    /**
     * @param signed a signature followed by the message, as sign gives it
     * @return the message
     * @throws BadPeer if the signature does not verify with the public key
     */
    public static byte[] signOpen(byte[] signed, byte[] pub) {
        if (signed.length < SIGNATURE_SIZE || pub == null || pub.length != Ed25519.PUBLIC_KEY_SIZE
                || !Ed25519.verify(signed, 0, pub, 0, signed, SIGNATURE_SIZE, signed.length - SIGNATURE_SIZE)) {
            throw new BadPeer("bad signature");
        }
        return Arrays.copyOfRange(signed, SIGNATURE_SIZE, signed.length);
    }
}
