/*
 * Abstract mapping from a string and a char key to a string.
 */
package app.keystore;

public abstract class StringTransform {

    public abstract String transform(String obfuscated, char key);
}
