package at.privatra.sdk.token;

import android.content.Context;

/**
 * Manages the connection to the merchant web sockets. You can connect and disconnect.
 */
public interface BCTokenWebSocketManager {

    /**
     *  Bridge between the web socket messages and the internal Token SDK services.
     */
    interface BCTokenWebSocketPaymentCallback {
        void onPaymentDidSucceed(String referenceId, int userId, String title, String message, String type);
        void onPaymentDidFail(String referenceId, int userId, String title, String message, String type);
        void onReceiveNotification(String title, long id, NotificationInfo notificationInfo);
        void onReceiveLoyaltyNotification();
        void onTokenBurned(String refid, boolean userAwaitsPayment);
        void onRequestPaymentConfirmation(String referenceId, long pushPayloadId, ChallengeInfo challengeInfo, BCTransactionType transactionType);
        void onRequestMerchantTokenConfirmation(String to, long pushPayloadId, String title, ChallengeInfo challengeInfo);
        void onMerchantTokenUpdate(BCMerchantTokenMessage message);
    }

    /**
     * Both factories build a new BCTokenWebSocketImpl on every call, and nothing is cached here,
     * so each call yields a separate instance.
     */
    class Builder {
        public static BCTokenWebSocketManager create(Context context, BCTokenManager.Environment environment, String staging, BCDomain domain, TokenState tokenState, BCTokenWebSocketPaymentCallback callback) {
            return new BCTokenWebSocketImpl(context, environment, staging, domain, tokenState, callback);
        }

        /**
         * Same as the six-argument create with staging and domain both passed as null.
         */
        public static BCTokenWebSocketManager create(Context context, BCTokenManager.Environment environment, TokenState tokenState, BCTokenWebSocketPaymentCallback callback) {
            return new BCTokenWebSocketImpl(context, environment, null, null, tokenState, callback);
        }
    }

    void setClientCertificateSpec(String apiKeyUUID, String apiKeyPassword);

    /**
     * Connects to the merchant web sockets.
     */
    void connect();

    /**
     * Disconnects the connection to the merchant web sockets.
     */
    void disconnect(boolean reset);

    /**
     * Websocket connection status.
     */
    boolean isConnected();

    void setLanguage(BCLanguage lang);
}
