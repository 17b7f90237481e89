/*
 * Declares a final class with no members, so it carries no state.
 */
package app.keystore;

public final class EmptyHolder {
}
