package app.keystore;

/**
 * Checked exception for API errors.
 */
public class ApiException2 extends Exception {
    /**
     * @param message the detail message
     */
    public ApiException2(String message) {
        super(message);
    }

    /**
     * @param message the detail message
     * @param cause the underlying cause
     */
    public ApiException2(String message, Throwable cause) {
        super(message, cause);
    }

}
