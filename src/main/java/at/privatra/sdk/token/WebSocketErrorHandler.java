/*
 * On any socket error, ignores the reason text and asks the owning impl, through the static
 * helper, to schedule a reconnect.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IErrorCallback;

class WebSocketErrorHandler implements Lib__IErrorCallback {
    final BCTokenWebSocketImpl.ChannelBinding owner;

    WebSocketErrorHandler(BCTokenWebSocketImpl.ChannelBinding owner) {
        this.owner = owner;
    }

    @Override
    public void onError(String reason) {
        BCTokenWebSocketImpl.scheduleReconnect(owner.impl);
    }
}
