/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package app.keystore;

public class QueueException extends RuntimeException {

    public QueueException(String msg) {
        super(msg);
    }
}
