package app.keystore;

/** What a closed card session leaves behind: whether it wrote changes to the vault. */
public class SessionSummary {
    private final boolean open;

    public SessionSummary(boolean changed) {
        this.open = changed;
    }

    /** The session committed a change of the vault, which the listeners hear of. */
    public boolean isOpen() {
        return open;
    }
}
