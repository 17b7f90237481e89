/*
 * Declares an empty interface with no methods for types to implement.
 */
package app.keystore;

public interface DecodeMarkerC {
}
