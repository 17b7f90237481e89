package app.keystore;

/**
 * Base of the hidden-string templates that {@link StringDecoder} picks from. The project's own
 * base class is missing; this one only declares what the subclasses override (some by
 * {@code decode}, some by {@code mapChars}) and decodes nothing itself.
 */
public abstract class TextTemplate {
    public String decode(String encoded, char key) {
        return mapChars(encoded, key);
    }

    public String mapChars(String encoded, char key) {
        return HiddenText.keep(encoded, key);
    }
}
