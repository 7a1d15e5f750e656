package at.privatra.sdk.token;

/**
 * BCPortalDeepLink URL parts used for linking into a particular view inside the portal
 */
public enum BCPortalDeepLink {

    /**
     * Represents the "none" value; uses the "home" value.
     */
    NONE("home"),

    /**
     * Navigate to home screen.
     */
    HOME("home"),

    /**
     * Navigate to the limits screen.
     */
    LIMITS("limits"),

    /**
     * Navigate to the FAQs screen.
     */
    FAQ("faq"),

    /**
     * Navigate to the terms screen.
     */
    TERMS("tos"),

    /**
     * Navigate to the map screen.
     */
    MAP("map"),

    /**
     * Navigate to the transaction list screen.
     */
    TRANSACTIONS("transactions");

    /**
     * NONE and HOME share "home", so the path segment alone cannot tell them apart.
     */
    private String portalDeepLink;

    BCPortalDeepLink(String portalDeepLink) {
        this.portalDeepLink = portalDeepLink;
    }

    protected String getPortalDeepLink() {
        return portalDeepLink;
    }
}
