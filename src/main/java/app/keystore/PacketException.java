/*
 * Unchecked exception with a recoverable flag. The one-argument constructor sets the flag to true,
 * so only the two-argument form can mark a failure as not retryable.
 */
package app.keystore;

public class PacketException extends RuntimeException {
    private final boolean recoverable;

    public PacketException(String message) {
        this(message, true);
        
    }

    public PacketException(String message, boolean canRetry) {
        super(message);
        
        recoverable = canRetry;
    }

    public boolean isRecoverable() {
        
        return recoverable;
    }
}
