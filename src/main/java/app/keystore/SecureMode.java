package app.keystore;

/** The interface a card session runs over, and whether its reader has to use secure messaging. */
public enum SecureMode {
    PLAIN, CONTACT, CONTACTLESS, ENCRYPTED
}
