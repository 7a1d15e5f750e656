/*
 * Signals no network, defaulting to "No network." or taking a custom message.
 */
package at.privatra.sdk.token;

public class BCTokenNoNetworkException extends BCTokenException {
    public BCTokenNoNetworkException() {
        super("No network.");
    }

    public BCTokenNoNetworkException(String message) {
        super(message);
    }
}
