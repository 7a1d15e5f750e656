/*
 * Holds one merchant token update without changing it: the constructor stores its five values
 * unchecked and the getters return them as given, so any text, card id or state may be null.
 */
package at.privatra.sdk.token;

/**
 * A merchant token update for a card, with the texts to show above and below it.
 */
public class BCMerchantTokenMessage {
    private final long id;
    private final String cardId;
    private final String headerMessage;
    private final String footerMessage;
    private final BCMerchantTokenState state;

    /**
     * Nothing is validated or copied, so an id of 0 or a null state passes through to the getters
     * unchanged.
     */
    public BCMerchantTokenMessage(long id, String cardId, String headerMessage, String footerMessage, BCMerchantTokenState state) {
        this.id = id;
        this.cardId = cardId;
        this.headerMessage = headerMessage;
        this.footerMessage = footerMessage;
        this.state = state;
    }

    public long getId() {
        return id;
    }

    public String getCardId() {
        return cardId;
    }

    public String getHeaderMessage() {
        return headerMessage;
    }

    public String getFooterMessage() {
        return footerMessage;
    }

    public BCMerchantTokenState getState() {
        return state;
    }
}
