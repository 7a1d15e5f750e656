/*
 * When the socket reports that it is open and is actually connected, resets the reconnect counter
 * to zero, so the next failure starts counting again.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__ISocketOpenCallback;

class WebSocketOpenListener implements Lib__ISocketOpenCallback {
    final BCTokenWebSocketImpl.ChannelBinding owner;

    WebSocketOpenListener(BCTokenWebSocketImpl.ChannelBinding owner) {
        this.owner = owner;
    }

    @Override
    public void onOpen() {
        if (owner.impl.socket != null && owner.impl.socket.isConnected()) {
            BCLog.d("BCTokenWebSocketManager", "WebSocket - connected, reset retry counter");
            // reconnectAttempts is a static field, so this reset applies across all impl
            // instances.
            BCTokenWebSocketImpl.reconnectAttempts = 0;
        }
    }
}
