package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

/**
 * A channel event or a reply to a push.
 */
public interface Lib__IMessageCallback {
    /**
     * A push reply reaches only the callbacks registered for its status.
     */
    void onMessage(Lib__Envelope envelope);
}
