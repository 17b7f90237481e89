package app.keystore;

/**
 * Base of the hidden-string templates that {@link StringDecoder} picks from. The project's own
 * base class is missing; this one only declares what the subclasses override.
 */
public abstract class TextTemplate {
    public abstract String decode(String encoded, char key);
}
