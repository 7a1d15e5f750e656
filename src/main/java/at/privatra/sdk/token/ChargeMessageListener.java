/*
 * Handles charge events from a Phoenix channel: it logs the payload at debug level, then passes it
 * with the owning binding's impl to the static payment handler.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class ChargeMessageListener implements Lib__IMessageCallback {
    final BCTokenWebSocketImpl.ChannelBinding owner;

    ChargeMessageListener(BCTokenWebSocketImpl.ChannelBinding owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager",
                "WebSocket - on charge: " + envelope.getPayload().toString());
        BCTokenWebSocketImpl.handlePaymentMessage(owner.impl, envelope.getPayload());
    }
}
