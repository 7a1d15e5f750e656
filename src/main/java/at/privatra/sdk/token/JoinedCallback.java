/*
 * Channel callback for a successful join that only writes a debug log line; the binding handed to
 * the constructor is not stored.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class JoinedCallback implements Lib__IMessageCallback {

    private static final String TAG = "BCTokenWebSocketManager";

    JoinedCallback(BCTokenWebSocketImpl.ChannelBinding handler) {
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        BCLog.d(TAG, "WebSocket - Joined successfully.");
    }

}
