package app.keystore;

/** A step of the authentication and key-establishment commands. */
public interface AkeProtocol extends AkeStep {
}
