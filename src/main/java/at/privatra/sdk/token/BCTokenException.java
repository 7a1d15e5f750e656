package at.privatra.sdk.token;

/**
 * Exception type of the SDK.
 */
public class BCTokenException extends Exception {

    /**
     * @param message
     */
    public BCTokenException(String message) {
        super(message);
    }

    /**
     * @param message
     * @param cause
     */
    public BCTokenException(String message, Throwable cause) {
        // Keeps the underlying exception so it is available through getCause and in stack traces.
        super(message, cause);
    }
}
