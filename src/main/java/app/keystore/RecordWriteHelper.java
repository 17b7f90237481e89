package app.keystore;

import java.io.IOException;

/**
 * Takes the longs of a {@link ChunkNode} record.
 */
public interface RecordWriteHelper {
    void writeLong(long value) throws IOException;
}
