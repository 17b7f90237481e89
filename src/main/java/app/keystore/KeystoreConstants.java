/*
 * A final class with no members, so it declares no constants.
 */
package app.keystore;

public final class KeystoreConstants {
}
