package app.keystore;

/**
 * A named text made for a {@link ChunkNode} (file name prefix and postfix) or for a
 * {@link JsonSource} (a name and the JSON text, see {@link BufferedRandomAccessFile}).
 */
public class Response2 {
    private final Object owner;
    private final String first;
    private final String second;

    public Response2(ChunkNode node, String prefix, String postfix) {
        this.owner = node;
        this.first = prefix;
        this.second = postfix;
    }

    public Response2(JsonSource source, String name, String text) {
        this.owner = source;
        this.first = name;
        this.second = text;
    }
}
