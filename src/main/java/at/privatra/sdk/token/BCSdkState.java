package at.privatra.sdk.token;

/**
 * Represents the current state of the SDK object.
 */
public enum BCSdkState {
    /**
     * The SDK has just been created.
     */
    SDK_NEW,

    /**
     * The SDK has been registered.
     */
    SDK_REGISTERED
}
