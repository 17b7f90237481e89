/*
 * Stand-in for the Salt Channel library (saltchannel), which no registry serves: written for this
 * project from the calls that com.assaabloy.stg makes, on Bouncy Castle's Ed25519, X25519 and
 * ChaCha20-Poly1305. The handshake's messages, shared by the client session and a server:
 * <pre>
 * M1 client: "SCv2", client encryption key (32) [, wanted server signing key (32)]
 * M2 server: status (0 ok, 1 no such server), server encryption key (32)
 * M3 server, sealed: server signing key (32), signature of "SC-SIG01" + hash(M1 M2)
 * M4 client, sealed: client signing key (32), signature of "SC-SIG02" + hash(M1 M2)
 * </pre>
 * The session key is SHA-256 of the X25519 shared secret and both encryption keys.
 */
package saltchannel.v2;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.agreement.X25519Agreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

import saltchannel.BadPeer;
import saltchannel.CryptoLib;
import saltchannel.util.KeyPair;

public final class Handshake {
    public static final byte[] PROTOCOL = "SCv2".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] SERVER_LABEL = "SC-SIG01".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] CLIENT_LABEL = "SC-SIG02".getBytes(StandardCharsets.US_ASCII);
    public static final int KEY_SIZE = 32;
    public static final byte OK = 0;
    public static final byte NO_SUCH_SERVER = 1;

    private Handshake() {
    }

    public static byte[] sessionKey(KeyPair ownEncKeys, byte[] peerEncPub, byte[] clientEncPub, byte[] serverEncPub) {
        X25519Agreement agreement = new X25519Agreement();
        agreement.init(new X25519PrivateKeyParameters(ownEncKeys.sec(), 0));
        byte[] shared = new byte[agreement.getAgreementSize()];
        agreement.calculateAgreement(new X25519PublicKeyParameters(peerEncPub, 0), shared, 0);
        return sha256(shared, clientEncPub, serverEncPub);
    }

    public static byte[] sha256(byte[]... parts) {
        SHA256Digest digest = new SHA256Digest();
        for (byte[] part : parts) {
            digest.update(part, 0, part.length);
        }
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    /** @return signing public key followed by the signature of label + hash */
    public static byte[] proof(KeyPair sigKeys, byte[] label, byte[] hash) {
        byte[] signed = CryptoLib.sign(concat(label, hash), sigKeys.sec());
        return concat(sigKeys.pub(), Arrays.copyOf(signed, CryptoLib.SIGNATURE_SIZE));
    }

    /**
     * @return the peer's signing public key
     * @throws BadPeer if the proof is malformed or its signature does not verify
     */
    public static byte[] checkProof(byte[] proof, byte[] label, byte[] hash) {
        if (proof.length != KEY_SIZE + CryptoLib.SIGNATURE_SIZE) {
            throw new BadPeer("bad handshake proof size " + proof.length);
        }
        byte[] pub = Arrays.copyOf(proof, KEY_SIZE);
        CryptoLib.signOpen(concat(Arrays.copyOfRange(proof, KEY_SIZE, proof.length), concat(label, hash)), pub);
        return pub;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
