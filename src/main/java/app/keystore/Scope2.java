package app.keystore;

/**
 * Where a {@link Persistable} reads its value from.
 */
public interface Scope2 {
    int readInt();
}
