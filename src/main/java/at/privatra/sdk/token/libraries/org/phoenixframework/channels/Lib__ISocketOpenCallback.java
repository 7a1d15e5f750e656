package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

/**
 * The socket is open.
 */
public interface Lib__ISocketOpenCallback {
    /**
     * Runs after all messages buffered before the socket opened have been sent.
     */
    void onOpen();
}
