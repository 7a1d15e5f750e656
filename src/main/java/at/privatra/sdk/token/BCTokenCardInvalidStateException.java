package at.privatra.sdk.token;

/**
 * Will be thrown if the state of a card is invalid for the requested action.
 */
public class BCTokenCardInvalidStateException extends BCTokenException {

    public BCTokenCardInvalidStateException() {

        // Fixed message used when no specific reason is given.
        super("Invalid card state.");
    }

    /**
     * @param message
     */
    public BCTokenCardInvalidStateException(String message) {

        super(message);
    }
}
