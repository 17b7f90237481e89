package app.keystore;

/** The vault behind a reader session: the card session's view of it, opened and closed with the session. */
public interface SecureElementConfig extends ElementConfig {
    /** Loads the vault for a session; whether it could be read. */
    boolean open();

    void close();
}
