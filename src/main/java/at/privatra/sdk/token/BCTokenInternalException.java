/*
 * BCTokenException subtype whose no-argument form carries a fixed internal-exception message.
 */
package at.privatra.sdk.token;

public class BCTokenInternalException extends BCTokenException {
    public BCTokenInternalException() {
        super("Internal Exception.");
    }

    public BCTokenInternalException(String detailMessage) {
        super(detailMessage);
    }
}
