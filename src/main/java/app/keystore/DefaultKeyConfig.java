/*
 * Error type whose code is always ErrorConstants.ConfigCode.DEFAULT_KEY_CONFIG.
 */
package app.keystore;

public final class DefaultKeyConfig extends KeyedError {
    public DefaultKeyConfig() {
        super(ErrorConstants.ConfigCode.DEFAULT_KEY_CONFIG);
    }
}
