/*
 * Signals a call rejected in the current SDK state, with a default or custom message.
 */
package at.privatra.sdk.token;

public class BCTokenNotAllowedException extends BCTokenException {
    public BCTokenNotAllowedException() {
        super("Call not allowed in current SDK state.");
    }

    public BCTokenNotAllowedException(String message) {
        super(message);
    }
}
