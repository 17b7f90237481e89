/*
 * Stand-in for the Salt Channel library (saltchannel), which no registry serves: written for this
 * project from the calls that com.assaabloy.stg makes, on Bouncy Castle's Ed25519, X25519 and
 * ChaCha20-Poly1305. A channel of whole messages.
 */
package saltchannel;

public interface ByteChannel {
    /** Blocks until the next message arrives. */
    byte[] read();

    /** Writes the messages in order; isLast tells that the peer sends nothing more after them. */
    void write(boolean isLast, byte[]... messages);
}
