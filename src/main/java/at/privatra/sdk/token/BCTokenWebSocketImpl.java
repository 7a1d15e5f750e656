/*
 * Keeps one WebSocket connection to the token backend and turns its channel events into calls on a
 * payment callback. connect builds the socket URL on a thread-pool background task, opens the
 * socket, joins the channel named by the JWT's topic claim and registers one listener object per
 * event name. Those listeners call the static handle methods, which advance the TokenState
 * counter, notify the callback and push an acknowledgement on the same channel. disconnect leaves
 * the channel and tears everything down through disconnectSocket, either when the leave reply
 * arrives or after a 10-second timer, and can reconnect afterwards. The socket and channel fields
 * are shared state: the background task sets them and disconnectSocket clears them.
 */
package at.privatra.sdk.token;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import at.privatra.sdk.core.BCBackgroundTask;
import at.privatra.sdk.core.network.BCRestRequestCertificateSpec;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Channel;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Socket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of a {@link BCTokenWebSocketManager}.
 */
class BCTokenWebSocketImpl implements BCTokenWebSocketManager {

    private Context context;

    private BCTokenManager.Environment environment;

    private String customStagingEndpoint;

    private BCDomain domain;

    /**
     * Supplies the device id and the last notification counter sent on join, stores each new
     * counter, and holds the allowed ids that handleSignatureRequest checks before signing.
     */
    private TokenState notificationStore;

    /**
     * Stays null until setClientCertificateSpec is called; connect hands the current value to the
     * socket and signData reads the private key alias from it.
     */
    private BCRestRequestCertificateSpec certificateSpec;

    /**
     * Sent as the locale query parameter by enum name, so the default produces "locale=DE".
     */
    private BCLanguage language = BCLanguage.DE;

    /**
     * Package-visible so the static helpers and the callback classes can reach it; null whenever
     * no connection is set up, which makes isConnected false.
     */
    Lib__Socket socket = null;

    /**
     * While null, every push method returns without sending, so acknowledgements and signature
     * replies are dropped.
     */
    Lib__Channel channel = null;

    private Timer reconnectTimer;

    /**
     * Fallback timer armed by disconnect; disconnectSocket cancels it and sets it back to null.
     */
    private Timer disconnectTimer;

    private BCTokenWebSocketPaymentCallback paymentCallback;

    /**
     * Static, so the count is shared by every instance; scheduleReconnect stops scheduling once it
     * reaches 10.
     */
    static int reconnectAttempts = 0;

    /**
     * The certificate spec and language are not constructor arguments; they keep their current
     * values until their setters run, and connect reads them when it builds the socket.
     */
    protected BCTokenWebSocketImpl(Context context, BCTokenManager.Environment environment, String customStagingEndpoint, BCDomain domain,
                                   TokenState notificationStore, BCTokenWebSocketPaymentCallback paymentCallback) {
        this.context = context;
        this.environment = environment;
        this.customStagingEndpoint = customStagingEndpoint;
        this.domain = domain;
        this.notificationStore = notificationStore;
        this.paymentCallback = paymentCallback;
    }

    /**
     * The background task that connects the socket and joins the channel; the channel's listeners
     * reach this manager through it.
     */
    abstract class ChannelBinding extends BCBackgroundTask<Void, Void, Boolean> {
        /**
         * Listeners built with the task as argument can follow this field back to the manager that
         * created them.
         */
        final BCTokenWebSocketImpl impl = BCTokenWebSocketImpl.this;
    }

    @Override
    public void connect() {
        // Returns early while the socket is open, so repeated calls do not create a second socket.
        if (isConnected()) {
            return;
        }

        new ChannelBinding() {

            @Override
            protected Boolean handleBackground(Void... params) throws Exception {

                // The device id feeds both the JwtToken, whose topic claim names the channel, and
                // the jwt query parameter of the URL.
                String deviceId = notificationStore.getDeviceId();
                JwtToken jwt = new JwtToken(deviceId);

                String socketEndpoint = environment.getSocketEndpoint(context);
                // Outside staging, or without a custom staging endpoint, the default endpoint is
                // kept, with its base swapped for the domain's base when the domain is BCN; in
                // staging with a custom endpoint, the staging base string resource is replaced by
                // the custom one.
                if (environment != BCTokenManager.Environment.STAGING || customStagingEndpoint == null || customStagingEndpoint.length() < 0) {
                    if (domain != null && domain == BCDomain.BCN) {
                        socketEndpoint = socketEndpoint.replace(environment.getBaseEndpoint(context), domain.getBaseEndpoint(context, environment));
                    }
                } else {
                    socketEndpoint = socketEndpoint.replace(context.getString(R.string.privatra_sdk_token_base_endpoint_staging), customStagingEndpoint);
                }
                // For example the endpoint plus "/websocket?jwt=" plus the device id plus
                // "&locale=DE" with the default language.
                String socketUrl = socketEndpoint + "/websocket?jwt=" + deviceId + "&locale=" + language.name();

                boolean connected = false;

                // Without a topic claim the task returns false and no socket is created.
                if(jwt.getPayload().getClaim("topic").equals(null)) {
                    connected = false;
                } else {
                    String topic = (String)jwt.getPayload().getClaim("topic");
                    BCLog.d("BCTokenWebSocketManager", "WebSocket - Topic: "+ jwt.getPayload().getClaim("topic"));

                    // Stored in the field before connecting, so isConnected and disconnect already
                    // see this socket.
                    socket = new Lib__Socket(socketUrl, certificateSpec);

                    // skip auto reconnect
                    socket.reconectOnFailure(false);

                    // add callback handler
                    socket.onError(new WebSocketErrorHandler(this));
                    socket.onOpen(new WebSocketOpenListener(this));

                    // connect to web socket
                    socket.connect();

                    // The last counter goes into the join payload as a string; the handlers below
                    // move it forward as notifications arrive.
                    JSONObject payload = new JSONObject();
                    payload.put("last_notification_id", "" + notificationStore.getLastCounter());

                    // Event handlers are attached to this channel before join is sent.
                    channel = socket.chan(topic, payload);

                    // add event
                    channel.on("ping", new PingMessageListener(this));

                    channel.on("charge", new ChargeMessageListener(this));

                    channel.on("order", new OrderMessageListener(this));

                    channel.on("notification", new NotificationMessageListener(this));

                    channel.on("message", new MessageListener(this));

                    channel.on("token_burned", new TokenBurnedListener(this));

                    channel.on("merchant_token_update", new MerchantTokenUpdateListener(this));

                    channel.on("merchant_token_confirmation_request", new MerchantTokenConfirmationCallback(this));

                    channel.on("signature", new SignatureCallback(this));

                    channel.on("cached_events", new CachedEventsCallback(this));

                    // join channel
                    channel.join().receive("ok", new JoinedCallback(this)).receive("error", new JoinFailedCallback(this));
                    // True only means the join was sent; whether it succeeded is reported through
                    // JoinedCallback or JoinFailedCallback.
                    connected = true;
                }
                return connected;
            }

            @Override
            protected void handleError(Exception exception) {
                // Setup failures are only logged; the socket field may already hold the socket
                // created above.
                BCLog.e("BCTokenWebSocketManager", exception.getMessage());
            }

            @Override
            protected void handleResult(Boolean result) {
                BCLog.d("BCTokenWebSocketManager", "WebSocket - connected: " + result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Disconnect web socket connection
     * @param reconnect Reconnect after
     */
    @Override
    public void disconnect(boolean reconnect) {
        // Nothing happens when the socket is not open, not even the requested reconnect.
        if (!isConnected()) {
            return;
        }

        BCLog.d("BCTokenWebSocketManager", "WebSocket - try to disconnect.");

        // run timer
        disconnectTimer = new Timer();
        // If the leave reply has not arrived within 10000 ms, DisconnectTask forces the teardown;
        // a reply that arrives first cancels this timer through disconnectSocket.
        disconnectTimer.schedule(new DisconnectTask(reconnect), 10000);
        new DisconnectBackgroundTask(this, reconnect).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public void setClientCertificateSpec(String alias, String privateKeyAlias) {
        // Both aliases are kept; signData uses the private key alias to find the signing key.
        this.certificateSpec = new BCRestRequestCertificateSpec(alias, privateKeyAlias);
    }

    @Override
    public void setLanguage(BCLanguage language) {
        // Takes effect on the next connect, because the URL is only built there.
        this.language = language;
    }

    /**
     * Static, so it carries the manager explicitly; LeaveOkCallback and LeaveErrorCallback read
     * owner and disconnectAfter to finish the teardown.
     */
    static class DisconnectBackgroundTask extends BCBackgroundTask<Void, Void, Boolean> {

        final BCTokenWebSocketImpl owner;

        /**
         * Passed to disconnectSocket as its reconnect flag.
         */
        final boolean disconnectAfter;

        DisconnectBackgroundTask(BCTokenWebSocketImpl owner, boolean disconnectAfter) {
            this.owner = owner;
            this.disconnectAfter = disconnectAfter;
        }

        @Override
        protected Boolean handleBackground(Void... voids) throws Exception {
            // With a channel, teardown waits for the leave reply; without one, the socket is torn
            // down at once.
            if (owner.channel != null) {
                // leave channel
                owner.channel.leave()
                        .receive("ok", new LeaveOkCallback(this))
                        .receive("error", new LeaveErrorCallback(this));

            } else {
                disconnectSocket(owner, disconnectAfter);
            }
            // The result is ignored by handleResult, so true carries no meaning.
            return true;
        }

        @Override
        protected void handleResult(Boolean result) {
        }

        @Override
        protected void handleError(Exception exception) {
            BCLog.e("BCTokenWebSocketManager", exception.getMessage());
            // If pushing the leave fails, the socket is torn down directly instead of waiting for
            // the timer.
            disconnectSocket(owner, disconnectAfter);
        }
    }

    /**
     * Timer fallback used by disconnect when no leave reply arrives in time.
     */
    class DisconnectTask extends TimerTask {

        boolean disconnectAfter;

        protected DisconnectTask(boolean disconnectAfter) {
            this.disconnectAfter = disconnectAfter;
        }

        @Override
        public void run() {
            disconnectSocket(BCTokenWebSocketImpl.this, disconnectAfter);
        }
    }

    /**
     * Cancels the pending fallback timer, clears the channel so later pushes are dropped, removes
     * all channels, closes the socket and clears the field. If disconnect throws IOException, the
     * socket field is left set, but a requested reconnect still runs.
     */
    static void disconnectSocket(BCTokenWebSocketImpl bcTokenWebSocket, boolean reconnect) {

        if (bcTokenWebSocket.disconnectTimer != null) {
            bcTokenWebSocket.disconnectTimer.cancel();
            bcTokenWebSocket.disconnectTimer = null;
        }

        try {
            bcTokenWebSocket.channel = null;
            if (bcTokenWebSocket.socket != null) {
                bcTokenWebSocket.socket.removeAllChannels();
                bcTokenWebSocket.socket.disconnect();
            }
            bcTokenWebSocket.socket = null;

            BCLog.d("BCTokenWebSocketManager", "WebSocket - disconnected.");

        } catch (IOException e) {
            BCLog.e("BCTokenWebSocketManager", e.getMessage());
        }

        // connect returns early if the socket still reports itself open.
        if (reconnect) {
            bcTokenWebSocket.connect();
        }
    }

    // nested reconnect class
    class ReconnectTask extends TimerTask {
        @Override
        public void run() {
            BCLog.d("BCTokenWebSocketManager", "WebSocket - Try reconnect.");
            connect();
        }
    }

    /**
     * Allows at most 10 scheduled attempts, each 5000 ms after its call: with the count at 9 it
     * becomes 10 and one more ReconnectTask is scheduled, and at 10 nothing is scheduled.
     */
    static void scheduleReconnect(BCTokenWebSocketImpl BCTokenWebSocketImpl) {
        if (BCTokenWebSocketImpl.reconnectAttempts < 10) {
            BCTokenWebSocketImpl.reconnectAttempts++;
            BCLog.d("BCTokenWebSocketManager", "WebSocket - connection failed, connection attempts: " + BCTokenWebSocketImpl.reconnectAttempts);
            BCTokenWebSocketImpl.reconnectTimer = new Timer();
            BCTokenWebSocketImpl.reconnectTimer.schedule(BCTokenWebSocketImpl.new ReconnectTask(), 5000);
        }
    }

    /**
     * Send acknowledge of notification
     */
    private void acknowledgeNotification(long lastCounter) throws JSONException, IOException {
        // Sends a one-element list, for example counter 42 gives {"notification_ids":[42]} on
        // event ack_notifications.
        JSONArray notificationIds = new JSONArray(new long[]{lastCounter});
        JSONObject request = new JSONObject();
        request.put("notification_ids", notificationIds);
        if (channel != null) {
            channel.push("ack_notifications", request);
        }
    }

    /**
     * Send signed transaction
     */
    private void sendSignedTransaction(String bcTxId, String signature, long timestamp) throws JSONException, IOException {
        // Success reply on signed_tx; the server side tells it apart from sendNotFoundResult by
        // the result field.
        JSONObject request = new JSONObject();
        request.put("bc_tx_id", bcTxId);
        request.put("signature", signature);
        request.put("result", "ok");
        request.put("timestamp", timestamp);
        if (channel != null) {
            channel.push("signed_tx", request);
        }
    }

    /**
     * Send not found result
     */
    private void sendNotFoundResult(String bcTxId, long timestamp) throws JSONException, IOException {
        // Same signed_tx event as a success, but with result "error" and code "not_found" instead
        // of a signature.
        JSONObject request = new JSONObject();
        request.put("bc_tx_id", bcTxId);
        request.put("code", "not_found");
        request.put("result", "error");
        request.put("timestamp", timestamp);
        if (channel != null) {
            channel.push("signed_tx", request);
        }
    }

    //region handle push messages

    /**
     * Handle payment message
     */
    static void handlePaymentMessage(BCTokenWebSocketImpl owner, JSONObject jsonData) {
        // No meta means nothing is done, not even an acknowledgement. The counter is stored before
        // the fields are parsed, so a missing field still advances it but skips both the callback
        // and the acknowledgement.
        try {
            if (!jsonData.isNull("meta")) {
                long lastCounter = jsonData.getJSONObject("meta").getLong("id");
                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: "+ lastCounter);

                // renew counter
                owner.notificationStore.setLastCounter(lastCounter);

                String status = jsonData.getString("status");

                int amount = jsonData.getInt("amount");
                String currency = jsonData.getString("currency");
                String currencySymbol = jsonData.getString("currency_symbol");
                String merchantName = jsonData.getString("merchant_name");
                String bcPaymentId = jsonData.getString("card_id");

                // Any status other than success or failure reaches no callback, but the
                // notification is still acknowledged.
                if (status != null && status.compareTo("success") == 0 && owner.paymentCallback != null) {
                    owner.paymentCallback.onPaymentDidSucceed(bcPaymentId, amount, currency, currencySymbol, merchantName);

                } else if (status != null && status.compareTo("failure") == 0 && owner.paymentCallback != null) {
                    owner.paymentCallback.onPaymentDidFail(bcPaymentId, amount, currency, currencySymbol, merchantName);
                }
                // acknowledge
                owner.acknowledgeNotification(lastCounter);
            }
        } catch (BCTokenException | JSONException | IOException e) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle charge");
        }
    }

    /**
     * Handle approve message
     */
    static void handleApproveMessage(BCTokenWebSocketImpl owner, JSONObject jsonData) {
        try {
            if (!jsonData.isNull("meta")) {
                long lastCounter = jsonData.getJSONObject("meta").getLong("id");
                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: "+ lastCounter);

                // renew counter
                owner.notificationStore.setLastCounter(lastCounter);

                // accept_tips and transaction_type are optional, defaulting to false and UNKNOWN.
                boolean acceptTips = jsonData.optBoolean("accept_tips", false);

                int amount = jsonData.getInt("amount");
                String currency = jsonData.getString("currency");
                String currencySymbol = jsonData.getString("currency_symbol");
                String merchantName = jsonData.getString("merchant_name");
                String orderId = jsonData.getString("order_id");
                String code = jsonData.getString("code");
                String bcPaymentId = jsonData.getString("card_id");
                String transactionTypeString = jsonData.optString("transaction_type", BCTransactionType.UNKNOWN.name());
                int[] tipHintsArray = null;
                // When tip_hints is absent or null, the challenge gets a null hint array.
                if (!jsonData.isNull("tip_hints")) {
                    JSONArray tipHints = jsonData.getJSONArray("tip_hints");
                    if (tipHints != null) {
                        tipHintsArray = new int[tipHints.length()];
                        for (int counter = 0; counter < tipHints.length(); counter++) {
                            tipHintsArray[counter] = tipHints.getInt((counter));
                        }
                    }
                }

                // An empty code or a negative counter skips the callback, but the notification is
                // still acknowledged.
                if (!TextUtils.isEmpty(code) && lastCounter >= 0 && owner.paymentCallback != null) {
                    owner.paymentCallback.onRequestPaymentConfirmation(
                            bcPaymentId, lastCounter,
                            new ChallengeInfo(code, amount, currency, currencySymbol, merchantName, acceptTips, tipHintsArray),
                            BCTransactionType.valueOf(transactionTypeString.toUpperCase(Locale.ROOT))
                    );
                }

                owner.acknowledgeNotification(lastCounter);
            }
        } catch (BCTokenException | JSONException | IOException | IllegalArgumentException e) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle approve");
        }
    }


    /**
     * Handle general notification message
     */
    static void handleNotificationMessage(BCTokenWebSocketImpl owner, JSONObject jsonData) {
        try {
            if (!jsonData.isNull("meta")) {
                long lastCounter = jsonData.getJSONObject("meta").getLong("id");
                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: "+ lastCounter);

                // renew counter
                owner.notificationStore.setLastCounter(lastCounter);

                String title = jsonData.getString("title");
                String body = jsonData.getString("body");
                String cardId = jsonData.getString("card_id");
                // An unknown type string throws IllegalArgumentException here, so neither the
                // callback nor the acknowledgement runs.
                BCNotificationType type = BCNotificationType.valueOf(jsonData.getString("type").toUpperCase(Locale.ROOT));
                String path = jsonData.getString("callback_path");

                if (type != null && lastCounter >= 0 && owner.paymentCallback != null) {
                    owner.paymentCallback.onReceiveNotification(cardId, lastCounter,
                            new NotificationInfo(title, body, type, path)
                    );
                }

                owner.acknowledgeNotification(lastCounter);
            }
        } catch (BCTokenException | JSONException | IOException | IllegalArgumentException e) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle charge");
        }
    }

    /**
     * Handle loyalty notification message
     */
    static void handleLoyaltyMessage(BCTokenWebSocketImpl owner, JSONObject jsonData) {

        try {
            if (!jsonData.isNull("meta")) {
                long lastCounter = jsonData.getJSONObject("meta").getLong("id");
                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + lastCounter);

                // renew counter
                owner.notificationStore.setLastCounter(lastCounter);

                // insert message
                jsonData.put("fetched", 0);
                // The whole message, with fetched set to 0, is handed to the store; the callback
                // gets no arguments and must read the data from there.
                owner.notificationStore.loadFromJson(jsonData);

                if (owner.paymentCallback != null) {
                    owner.paymentCallback.onReceiveLoyaltyNotification();
                }

                // acknowledge
                owner.acknowledgeNotification(lastCounter);
            }
        } catch (BCTokenException | JSONException | IOException e) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Could not add key to notification", e);
        }
    }

    /**
     * Handling of token burned message.
     * @param jsonData Notification message.
     */
    static void handleTokenBurnedMessage(BCTokenWebSocketImpl owner, JSONObject jsonData) {
        try {
            if (!jsonData.isNull("meta")) {
                long lastCounter = jsonData.getJSONObject("meta").getLong("id");
                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + lastCounter);

                // renew counter
                owner.notificationStore.setLastCounter(lastCounter);

                String token = jsonData.getString("token");
                // When final is absent, the token is treated as burned by the merchant.
                boolean burnedByMerchant = jsonData.optBoolean("final", true);

                if (lastCounter >= 0 && owner.paymentCallback != null) {
                    owner.paymentCallback.onTokenBurned(token, burnedByMerchant);
                }

                // acknowledge
                owner.acknowledgeNotification(lastCounter);
            }
        } catch (BCTokenException | JSONException | IOException | IllegalArgumentException e) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle token burned message");
        }
    }

    /**
     * Handling of merchant token messages.
     * @param jsonData Notification message.
     */
    static void handleMerchantTokenUpdate(BCTokenWebSocketImpl owner, JSONObject jsonData) {
        try {
            if (!jsonData.isNull("meta")) {
                long lastCounter = jsonData.getJSONObject("meta").getLong("id");
                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + lastCounter);

                // renew counter
                owner.notificationStore.setLastCounter(lastCounter);

                String cardId = jsonData.getString("card_id");
                String headerMessage = jsonData.getString("header_message");
                String footerMessage = jsonData.getString("footer_message");
                String state = jsonData.getString("state");

                // An unknown state string throws IllegalArgumentException when the message is
                // built, so neither the callback nor the acknowledgement runs.
                if (lastCounter >= 0 && owner.paymentCallback != null) {
                    owner.paymentCallback.onMerchantTokenUpdate(
                            new BCMerchantTokenMessage(
                                    lastCounter,
                                    cardId,
                                    headerMessage,
                                    footerMessage,
                                    BCMerchantTokenState.valueOf(state.toUpperCase(Locale.ROOT))
                            )
                    );
                }

                // acknowledge
                owner.acknowledgeNotification(lastCounter);
            }
        } catch (BCTokenException | JSONException | IOException | IllegalArgumentException e) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle merchant token message");
        }
    }

    /**
     * Handling of merchant token confirmation requests.
     * @param jsonData Notification message.
     */
    static void handleMerchantTokenConfirmation(BCTokenWebSocketImpl owner, JSONObject jsonData) {
        try {
            if (!jsonData.isNull("meta")) {
                long lastCounter = jsonData.getJSONObject("meta").getLong("id");
                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + lastCounter);

                // renew counter
                owner.notificationStore.setLastCounter(lastCounter);

                String cardId = jsonData.getString("card_id");
                String headerMessage = jsonData.getString("header_message");
                String merchantName = jsonData.getString("merchant_name");
                String currencyCode = jsonData.getString("currency_code");
                String currencySymbol = jsonData.getString("currency_symbol");
                int trxAmount = jsonData.getInt("trx_amount");
                String challenge = jsonData.getString("merchant_token");

                // Merchant token challenges carry no tipping options, hence false and a null hint
                // list.
                if (!TextUtils.isEmpty(challenge) && lastCounter >= 0 && owner.paymentCallback != null) {
                    owner.paymentCallback.onRequestMerchantTokenConfirmation(
                            cardId,
                            lastCounter,
                            headerMessage,
                            new ChallengeInfo(challenge, trxAmount, currencyCode, currencySymbol, merchantName, false, null)
                    );
                }

                // acknowledge
                owner.acknowledgeNotification(lastCounter);
            }
        } catch (BCTokenException | JSONException | IOException | IllegalArgumentException e) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle merchant token message");
        }
    }

    static void handleSignatureRequest(BCTokenWebSocketImpl owner, JSONObject jsonData) {
        try {
            // Keyed on bc_tx_id instead of meta, so this path neither stores a counter nor
            // acknowledges.
            if (!jsonData.isNull("bc_tx_id")) {
                String bcTxId = jsonData.getString("bc_tx_id");
                long bcTxTime = jsonData.getLong("bc_tx_time");

                String merchantName = jsonData.getString("merchant_name");
                int amount = jsonData.getInt("total_amount");
                String currency = jsonData.getString("currency");
                String currencySymbol = jsonData.getString("currency_symbol");
                String qrCode = jsonData.getString("barcode");
                String deviceId = jsonData.getString("token_gid");

                // get timestamp
                long timestamp = System.currentTimeMillis();

                // try to find id in token store
                if (owner.notificationStore.containsAllowedId(qrCode)) {
                    // The allowed id is removed before signing, so each id yields at most one
                    // signature; if signing then fails, the id is gone and no reply is sent.
                    owner.notificationStore.removeAllowedId(qrCode);

                    // build data to sign
                    String encodeStr = bcTxId + ";" + bcTxTime + ";" + merchantName + ";" + amount + ";" + currency + ";" + currencySymbol;
                    byte[] dataToSign = owner.signData(encodeStr.getBytes(StandardCharsets.UTF_8));
                    // NO_WRAP keeps the signature on one line with no line breaks.
                    String encodedData = Base64.encodeToString(dataToSign, Base64.NO_WRAP);

                    owner.sendSignedTransaction(bcTxId, encodedData, timestamp);

                } else {
                    owner.sendNotFoundResult(bcTxId, timestamp);
                }
            }
        } catch (JSONException | IOException | BCTokenSdkException e) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle signature", e);
        }
    }

    //endregion

    //region private functions

    /**
     * Sign data with the private key of the client certificate
     */
    protected byte[] signData(byte[] data) throws BCTokenSdkException {
        // Signs with SHA256withRSA using the key stored under the private key alias in
        // AndroidKeyStore. Every failure, including a missing certificate spec or the
        // non-PrivateKeyEntry case below, comes out wrapped in one BCTokenSdkException.
        try {
            // find certificates
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded, with a null parameter, before entries can be read.
            keyStore.load(null);

            // Android key store entries are read without a protection parameter, hence null.
            KeyStore.Entry entry = keyStore.getEntry(certificateSpec.getClientCertificatePrivateKeyAlias(), null);
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                throw new BCTokenSdkException("Token SDK: Not an instance of a PrivateKeyEntry.");
            }
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());

            sign.update(data);
            return sign.sign();

        } catch (Exception e) {
            throw new BCTokenSdkException("Token SDK: Failed to sign data with private key.", e);
        }
    }

    //endregion
}
