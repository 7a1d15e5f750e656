package at.privatra.sdk.token;

/**
 * Represents the current state of a card object.
 */
public enum BCCardState {
    /**
     * BCCard parcels these by name, so renaming a constant breaks reading.
     */
    ONBOARDING,

    PREVIEW,

    ACTIVE,

    SUSPENDED,

    DELETED
}
