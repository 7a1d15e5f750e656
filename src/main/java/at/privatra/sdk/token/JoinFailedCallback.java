/*
 * Channel callback for a failed join that only writes a debug log line; the constructor accepts a
 * channel binding but keeps nothing from it.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class JoinFailedCallback implements Lib__IMessageCallback {

    private static final String TAG = "BCTokenWebSocketManager";

    JoinFailedCallback(BCTokenWebSocketImpl.ChannelBinding handler) {
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        BCLog.d(TAG, "WebSocket - Unable to join.");
    }

}
