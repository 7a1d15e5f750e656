package at.privatra.sdk.token;

/**
 * BCBarcode holds the codes of a payment barcode.
 */
public class BCBarcode {
    /**
     * Only a flag is kept, not the count. Once hidden it stays hidden on this instance.
     */
    private boolean unreadMessagesBadge = false;

    private String onlineLongCode;
    private String shortCode;
    private String portalUrl;

    /**
     * @param onlineLongCode
     * @param shortCode
     * @param portalUrl
     * @param numberOfUnreadMessages
     */
    public BCBarcode(String onlineLongCode, String shortCode, String portalUrl,
                     int numberOfUnreadMessages) {
        this.onlineLongCode = onlineLongCode;
        this.shortCode = shortCode;
        this.portalUrl = portalUrl;
        // Any count above zero shows the badge, so 3 gives true. Zero or a negative count hides
        // it.
        unreadMessagesBadge = numberOfUnreadMessages > 0;
    }

    /**
     * Returns the long online code.
     *
     * @return the long online code.
     */
    public String getOnlineLongCode() {
        return onlineLongCode;
    }

    /**
     * Returns the portal URL associated with this barcode.
     *
     * @return the portal URL associated with this barcode.
     */
    public String getPortalUrl() {
        return portalUrl;
    }

    /**
     * Returns the short-code associated with this barcode.
     *
     * @return the short-code associated with this barcode.
     */
    public String getShortCode() {
        return shortCode;
    }

    /**
     * Clears the badge on this object only; nothing in this class sets it again.
     */
    public void hideUnreadMessagesBagde() {
        unreadMessagesBadge = false;
    }

    /**
     * Provides the message badge visibility. Returns true if user has unread messages.
     *
     * @return true if user has unread messages.
     */
    public boolean showUnreadMessagesBadge() {
        return unreadMessagesBadge;
    }
}
