/*
 * Handles merchant-token update events from the channel: it logs the payload at debug level, then
 * passes it with the owning binding's impl to the static merchant-token handler.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class MerchantTokenUpdateListener implements Lib__IMessageCallback {
    final BCTokenWebSocketImpl.ChannelBinding owner;

    MerchantTokenUpdateListener(BCTokenWebSocketImpl.ChannelBinding owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager",
                "WebSocket - on merchant token update: " + envelope.getPayload().toString());
        BCTokenWebSocketImpl.handleMerchantTokenUpdate(owner.impl, envelope.getPayload());
    }
}
