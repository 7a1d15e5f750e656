/*
 * Signals use of the token SDK before initialization, with a default or custom message.
 */
package at.privatra.sdk.token;

public class BCTokenSDKNotInitializedException extends BCTokenException {
    public BCTokenSDKNotInitializedException() {
        super("Token SDK not initialized.");
    }

    public BCTokenSDKNotInitializedException(String message) {
        super(message);
    }
}
