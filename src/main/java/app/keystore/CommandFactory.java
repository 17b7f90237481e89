/*
 * Matches an APDU header and builds an AkeStep from it and the write bytes; every capability flag
 * defaults to false, so implementers opt in.
 */
package app.keystore;

public interface CommandFactory<T extends AkeStep> {
    boolean accepts(ApduHeader header);

    T create(ApduHeader header, byte[] write);

    default boolean isSecure() {
        return false;
    }

    default boolean allowsUnsecured() {
        return false;
    }

    default boolean supportsLegacy() {
        return false;
    }

    default boolean supportsExtended() {
        return false;
    }
}
