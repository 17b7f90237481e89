/*
 * Stand-in for the Salt Channel library (saltchannel), which no registry serves: written for this
 * project from the calls that com.assaabloy.stg makes, on Bouncy Castle's Ed25519, X25519 and
 * ChaCha20-Poly1305. The server is not the one that was asked for.
 */
package saltchannel;

public class NoSuchServerException extends RuntimeException {

    public NoSuchServerException(String message) {
        super(message);
    }
}
