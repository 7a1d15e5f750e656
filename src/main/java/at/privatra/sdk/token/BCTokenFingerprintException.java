package at.privatra.sdk.token;

/**
 * Fingerprint exception carrying an error code.
 */
public class BCTokenFingerprintException extends BCTokenException {
    private int errorCode;

    /**
     * Creates the exception with error code -1.
     *
     * @param message
     */
    public BCTokenFingerprintException(String message) {
        // A message alone always yields error code -1. Callers can check for -1 to see that no
        // code was supplied.
        this(-1, message);
    }

    /**
     * Returns the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode the error code.
     * @param message   the message.
     */
    public BCTokenFingerprintException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
