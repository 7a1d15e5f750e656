/*
 * Forwards a merchant token confirmation request from the channel: it logs the envelope payload
 * and passes the whole payload, unchanged, to BCTokenWebSocketImpl.handleMerchantTokenConfirmation
 * together with the impl of the binding kept from the constructor.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class MerchantTokenConfirmationCallback implements Lib__IMessageCallback {

    private static final String TAG = "BCTokenWebSocketManager";

    final BCTokenWebSocketImpl.ChannelBinding handler;

    MerchantTokenConfirmationCallback(BCTokenWebSocketImpl.ChannelBinding handler) {
        this.handler = handler;
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        BCLog.d(TAG, "WebSocket - on merchant token confirmation request: " + envelope.getPayload().toString());
        BCTokenWebSocketImpl.handleMerchantTokenConfirmation(handler.impl, envelope.getPayload());
    }

}
