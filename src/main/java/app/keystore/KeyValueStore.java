package app.keystore;

/**
 * Makes the {@link ListedScanner} for a {@link ChunkNode}.
 */
public interface KeyValueStore {
    ListedScanner accept(ChunkNode node);
}
