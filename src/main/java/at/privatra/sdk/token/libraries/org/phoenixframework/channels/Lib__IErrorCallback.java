package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

/**
 * The socket failed or closed with an error.
 */
public interface Lib__IErrorCallback {
    /**
     * reason can be null, because a failure's Throwable may carry no message.
     */
    void onError(String reason);
}
