/*
 * Stand-in for the Salt Channel library (saltchannel), which no registry serves: written for this
 * project from the calls that com.assaabloy.stg makes, on Bouncy Castle's Ed25519, X25519 and
 * ChaCha20-Poly1305. A message came too late or out of time order.
 */
package saltchannel;

public class TimeException extends RuntimeException {

    public TimeException(String message) {
        super(message);
    }
}
