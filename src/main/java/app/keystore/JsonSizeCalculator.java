package app.keystore;

import java.io.IOException;
import java.util.List;

/**
 * Sizes a serialized JSON text ({@link BufferedRandomAccessFile} keeps it under its limit) and takes
 * the values {@link Persistable} and {@link ListedScanner} write.
 */
public abstract class JsonSizeCalculator {

    /** The size of the text in characters, the unit of {@link BufferedRandomAccessFile#MAX_CHARS}. */
    public static int measure(String text) {
        return text.length();
    }

    public abstract void writeLong(long value) throws IOException;

    public abstract void writeScanners(List<String> names) throws IOException;
}
