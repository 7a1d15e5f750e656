/*
 * Handles order events from the channel: it logs the payload at debug level, then passes it with
 * the owning binding's impl to the static approve-message handler.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class OrderMessageListener implements Lib__IMessageCallback {
    final BCTokenWebSocketImpl.ChannelBinding owner;

    OrderMessageListener(BCTokenWebSocketImpl.ChannelBinding owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager",
                "WebSocket - on order: " + envelope.getPayload().toString());
        BCTokenWebSocketImpl.handleApproveMessage(owner.impl, envelope.getPayload());
    }
}
