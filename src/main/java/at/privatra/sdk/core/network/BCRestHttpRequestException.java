/*
 * A checked exception that carries a message and an optional integer error code, which stays 0
 * when the message-only constructor is used.
 */
package at.privatra.sdk.core.network;

public class BCRestHttpRequestException extends Exception {

    private int errorCode;

    public BCRestHttpRequestException(String message) {
        super(message);
    }

    public BCRestHttpRequestException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
