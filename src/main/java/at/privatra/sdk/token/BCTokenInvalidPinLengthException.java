/*
 * BCTokenException subtype whose no-argument form carries a fixed invalid-pin-length message.
 */
package at.privatra.sdk.token;

public class BCTokenInvalidPinLengthException extends BCTokenException {
    public BCTokenInvalidPinLengthException() {
        super("Invalid pin length.");
    }

    public BCTokenInvalidPinLengthException(String detailMessage) {
        super(detailMessage);
    }
}
