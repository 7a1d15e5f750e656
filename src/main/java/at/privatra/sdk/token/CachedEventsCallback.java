/*
 * Replays a batch of cached channel events. The envelope payload's events array holds [name,
 * payload] pairs, and each pair is dispatched in array order to a static handler of
 * BCTokenWebSocketImpl, passing the impl of the channel binding kept from the constructor. charge
 * goes to the payment handler, order to the approve handler and message to the loyalty handler,
 * while notification, token_burned, merchant_token_update and signature reach the handlers named
 * after them.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

import org.json.JSONArray;
import org.json.JSONException;

class CachedEventsCallback implements Lib__IMessageCallback {

    private static final String TAG = "BCTokenWebSocketManager";

    final BCTokenWebSocketImpl.ChannelBinding handler;

    CachedEventsCallback(BCTokenWebSocketImpl.ChannelBinding handler) {
        this.handler = handler;
    }

    @Override
    public void onMessage(final Lib__Envelope envelope) {
        BCLog.d(TAG, "WebSocket - on cached events: " + envelope.getPayload().toString());

        try {
            // each event is an array of [event name, payload]
            final JSONArray events = envelope.getPayload().getJSONArray("events");
            if (events != null) {
                for (int i = 0; i < events.length(); i++) {
                    final JSONArray event = events.getJSONArray(i);
                    // Pairs with fewer than two elements are skipped, so index 1 exists in every
                    // branch below, and names that match no branch are ignored.
                    if (event.length() > 1) {
                        final String eventName = event.getString(0);
                        // compareTo(...) == 0 is an exact, case-sensitive string match.
                        if (eventName.compareTo("charge") == 0) {
                            BCTokenWebSocketImpl.handlePaymentMessage(handler.impl, event.getJSONObject(1));
                        } else if (eventName.compareTo("order") == 0) {
                            BCTokenWebSocketImpl.handleApproveMessage(handler.impl, event.getJSONObject(1));
                        } else if (eventName.compareTo("notification") == 0) {
                            BCTokenWebSocketImpl.handleNotificationMessage(handler.impl, event.getJSONObject(1));
                        } else if (eventName.compareTo("message") == 0) {
                            BCTokenWebSocketImpl.handleLoyaltyMessage(handler.impl, event.getJSONObject(1));
                        } else if (eventName.compareTo("token_burned") == 0) {
                            BCTokenWebSocketImpl.handleTokenBurnedMessage(handler.impl, event.getJSONObject(1));
                        } else if (eventName.compareTo("merchant_token_update") == 0) {
                            BCTokenWebSocketImpl.handleMerchantTokenUpdate(handler.impl, event.getJSONObject(1));
                        } else if (eventName.compareTo("signature") == 0) {
                            BCTokenWebSocketImpl.handleSignatureRequest(handler.impl, event.getJSONObject(1));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A missing events key or one malformed entry ends the whole loop here, so events
            // already dispatched stay handled and the rest of the batch is dropped.
            BCLog.e(TAG, "WebSocket - Failed to handle notifications");
        }
    }

}
