/*
 * Handles notification events from the channel: it logs the payload at debug level, then passes it
 * with the owning binding's impl to the static notification handler.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class NotificationMessageListener implements Lib__IMessageCallback {
    final BCTokenWebSocketImpl.ChannelBinding owner;

    NotificationMessageListener(BCTokenWebSocketImpl.ChannelBinding owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager",
                "WebSocket - on notification: " + envelope.getPayload().toString());
        BCTokenWebSocketImpl.handleNotificationMessage(owner.impl, envelope.getPayload());
    }
}
