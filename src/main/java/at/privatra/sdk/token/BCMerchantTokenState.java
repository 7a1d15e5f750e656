package at.privatra.sdk.token;

/**
 * The state of a merchant token, as the websocket's merchant_token_update reports it.
 */
public enum BCMerchantTokenState {
    /**
     * answerMerchantToken sends the lower-case name, so renaming a constant changes the request.
     */
    USER_CONFIRMED,
    USER_DECLINED,
    REVOKED
}
