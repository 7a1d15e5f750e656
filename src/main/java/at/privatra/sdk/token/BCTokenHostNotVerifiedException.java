/*
 * Exception subtype of BCTokenException whose no-argument form carries a fixed host-not-verified
 * message.
 */
package at.privatra.sdk.token;

public class BCTokenHostNotVerifiedException extends BCTokenException {
    public BCTokenHostNotVerifiedException() {
        super("Host not verified.");
    }

    public BCTokenHostNotVerifiedException(String detailMessage) {
        super(detailMessage);
    }
}
