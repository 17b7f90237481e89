/*
 * Contract for a card link: verify a challenge chain, fetch status, and reset.
 */
package app.keystore;

public interface CardChannel {

    boolean verifyChain(final byte[][] challenge);

    ByteChunk fetchStatus();

    void reset();
}
