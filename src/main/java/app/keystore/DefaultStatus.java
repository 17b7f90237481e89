/*
 * Error type whose code is always ErrorConstants.ConfigCode.DEFAULT_STATUS.
 */
package app.keystore;

public final class DefaultStatus extends KeyedError {
    public DefaultStatus() {
        super(ErrorConstants.ConfigCode.DEFAULT_STATUS);
    }
}
