/*
 * Stand-in for the Salt Channel library (saltchannel), which no registry serves: written for this
 * project from the calls that com.assaabloy.stg makes, on Bouncy Castle's Ed25519, X25519 and
 * ChaCha20-Poly1305. A secret and a public key.
 */
package saltchannel.util;

import org.bouncycastle.util.encoders.Hex;

public class KeyPair {
    private final byte[] sec;
    private final byte[] pub;

    public KeyPair(byte[] sec, byte[] pub) {
        this.sec = sec.clone();
        this.pub = pub.clone();
    }

    public static KeyPair fromHex(String secHex, String pubHex) {
        return new KeyPair(Hex.decode(secHex), Hex.decode(pubHex));
    }

    public byte[] sec() {
        return sec.clone();
    }

    public byte[] pub() {
        return pub.clone();
    }
}
