package app.keystore;

/** The state of a card session the codec keeps for a reader session. */
public enum SessionState3 {
    /** Open, no secure channel yet. */
    OPEN,
    /** Set up in plain mode: the reader talks one way. */
    PLAIN_STATE,
    /** Mutually authenticated: both sides can talk over the secure channel. */
    MUTUAL_STATE,
    CLOSED,
    FAILED
}
