package app.keystore;

/** Command factories that run when the session does not ask for secure messaging. */
public final class SecureMessageStep {
    private SecureMessageStep() {
    }

    public interface SecureMessageHandler {
    }
}
