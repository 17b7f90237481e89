/*
 * Error type whose code is always ErrorConstants.ConfigCode.PENDING_STATUS.
 */
package app.keystore;

public final class PendingStatus extends KeyedError {
    public PendingStatus() {
        super(ErrorConstants.ConfigCode.PENDING_STATUS);
    }
}
