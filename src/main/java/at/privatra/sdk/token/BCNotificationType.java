package at.privatra.sdk.token;

/**
 * Notification Types that can be received
 */
public enum BCNotificationType {
    ALERT,

    CONFIRM
}
