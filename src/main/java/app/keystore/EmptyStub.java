/*
 * A final, memberless class; it holds no fields and defines no behaviour.
 */
package app.keystore;

public final class EmptyStub {
}
