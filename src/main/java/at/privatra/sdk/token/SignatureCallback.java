/*
 * Forwards a signature request arriving directly on the channel to
 * BCTokenWebSocketImpl.handleSignatureRequest with the binding's impl, after logging the payload;
 * cached signature events reach the same handler through CachedEventsCallback.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class SignatureCallback implements Lib__IMessageCallback {

    private static final String TAG = "BCTokenWebSocketManager";

    final BCTokenWebSocketImpl.ChannelBinding handler;

    SignatureCallback(BCTokenWebSocketImpl.ChannelBinding handler) {
        this.handler = handler;
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        BCLog.d(TAG, "WebSocket - on signature: " + envelope.getPayload().toString());
        BCTokenWebSocketImpl.handleSignatureRequest(handler.impl, envelope.getPayload());
    }

}
