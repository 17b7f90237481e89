package app.keystore;

/**
 * Stand-in for the missing character codec of the hidden-string templates: it declares the members
 * that {@link CodePointMapper} and {@link ModularCodec} override, and maps no character. Hidden
 * strings are not decoded in this build, so the factories refuse; the decoders that call them catch
 * that and give no text.
 */
public abstract class CharCodec {

    public static CharCodec of(int c) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }

    public static CharCodec forChar(int c) {
        return of(c);
    }

    public static CharCodec codecFor(int c) {
        return of(c);
    }

    public static CharCodec create(int c) {
        return of(c);
    }

    public boolean isSupplementary(int charCode) { return false; }
    public int getPlaneSize() { return 0; }
    public int wrapToPlane(int codePoint) { return codePoint; }
    public int unwrapFromPlane(int codePoint) { return codePoint; }
    public int modulus() { return 0; }
    public boolean isInRange(int codePoint) { return false; }
    public int toOffsetIndex(int c) { return c; }
    public int fromOffsetIndex(int offsetIndex) { return offsetIndex; }

    public int toCode(int c) { return c; }
    public int fromCode(int code) { return code; }
    public int toIndex(int c) { return c; }
    public int fromIndex(int index) { return index; }
    public int toInt(int c) { return c; }
    public int fromInt(int value) { return value; }
    public int prepare(int c) { return c; }
    public int recode(int value) { return value; }
}
