/*
 * Signals a missing card, defaulting to "No card." or taking a custom message.
 */
package at.privatra.sdk.token;

public class BCTokenNoCardException extends BCTokenException {
    public BCTokenNoCardException() {
        super("No card.");
    }

    public BCTokenNoCardException(String message) {
        super(message);
    }
}
