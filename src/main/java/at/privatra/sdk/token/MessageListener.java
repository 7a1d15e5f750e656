/*
 * Handles generic channel messages: it logs each payload at debug level and passes it with the
 * owning binding's impl to the static loyalty-message handler.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class MessageListener implements Lib__IMessageCallback {
    final BCTokenWebSocketImpl.ChannelBinding owner;

    MessageListener(BCTokenWebSocketImpl.ChannelBinding owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager",
                "WebSocket - on message: " + envelope.getPayload().toString());
        BCTokenWebSocketImpl.handleLoyaltyMessage(owner.impl, envelope.getPayload());
    }
}
