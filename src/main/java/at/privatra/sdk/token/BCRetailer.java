/*
 * Holds a retailer's branding without changing it: the constructor stores the three strings
 * unchecked and the getters return them.
 */
package at.privatra.sdk.token;

/**
 * How a retailer presents itself: background colour, logo and name.
 */
public class BCRetailer {
    /**
     * Kept as text, and nothing here parses the colour, so a malformed value fails only where it
     * is used.
     */
    private final String backgroundColor;
    private final String logoUrl;
    private final String displayName;

    public BCRetailer(String backgroundColor, String logoUrl, String displayName) {
        this.backgroundColor = backgroundColor;
        this.logoUrl = logoUrl;
        this.displayName = displayName;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }
}
