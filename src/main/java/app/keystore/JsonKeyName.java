package app.keystore;

/** The name of a JSON field that {@code JsonFieldWriter} writes: its {@code toString()}. Written from its callers. */
public interface JsonKeyName {
}
