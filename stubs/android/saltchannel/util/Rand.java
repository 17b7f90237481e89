/*
 * Stand-in for the Salt Channel library (saltchannel), which no registry serves: written for this
 * project from the calls that com.assaabloy.stg makes, on Bouncy Castle's Ed25519, X25519 and
 * ChaCha20-Poly1305. A source of random bytes.
 */
package saltchannel.util;

public interface Rand {
    void randomBytes(byte[] bytes);
}
