package app.keystore;

/** Template that works by {@link #transform}; the project's own base class is missing. */
public abstract class CharTransform extends TextTemplate {
    public abstract String transform(String input, char step);

    @Override
    public String decode(String encoded, char key) {
        return transform(encoded, key);
    }
}
