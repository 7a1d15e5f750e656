/*
 * Signals that the token SDK is locked, with a default or custom message.
 */
package at.privatra.sdk.token;

public class BCTokenSDKLockedException extends BCTokenException {
    public BCTokenSDKLockedException() {
        super("Token SDK locked.");
    }

    public BCTokenSDKLockedException(String message) {
        super(message);
    }
}
