/*
 * Answers each ping on the channel by pushing a "pong" event that echoes the ping's payload back,
 * but only while the owning impl holds a channel.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

import java.io.IOException;

class PingMessageListener implements Lib__IMessageCallback {
    final BCTokenWebSocketImpl.ChannelBinding owner;

    PingMessageListener(BCTokenWebSocketImpl.ChannelBinding owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        try {
            BCLog.d("BCTokenWebSocketManager",
                    "WebSocket - on ping: " + envelope.getPayload().toString());
            // When no channel is set, the reply is skipped instead of throwing.
            if (owner.impl.channel != null) {
                owner.impl.channel.push("pong", envelope.getPayload());
            }
        } catch (IOException e) {
            BCLog.e("BCTokenWebSocketManager", e.getMessage());
        }
    }
}
