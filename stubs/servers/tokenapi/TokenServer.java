// Local replacement for the token service of the payment SDK (stubs/servers): a payment service,
// so a plain stand-in, written from the calls of at.privatra.sdk.token.TokenHttpsClient and the
// Phoenix channel of BCTokenWebSocketImpl. HTTPS (with client certificates) and the websocket
// share one localhost port (okhttp's MockWebServer). It signs the device's certificate request
// with the certificate of stubs/servers/localhost.p12, gives the device a JWT with its channel
// topic, checks each request's client certificate and HTTP signature (or bearer JWT), and holds
// in memory a wallet per device: its secret, the cards of cards.json beside it, the barcodes it
// issues, and orders, which it announces on the websocket and which the app approves (their outcome
// is announced too), merchants' requests to save a card (merchant tokens), which it announces and
// which the app confirms, and the wallet's menu with the pages that its entries open.
package tokenapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import localserver.LocalHttpsServer;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class TokenServer {

    /** The port that the privatra_sdk_token_* string resources name. */
    public static final int PORT = 18446;

    private static final Pattern SIGNATURE_FIELD = Pattern.compile("(\\w+)=\"?([^\",]*)\"?");

    private final MockWebServer server = new MockWebServer();
    private final PrivateKey caKey;
    private final X509Certificate caCertificate;
    private final byte[] jwtKey = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devicesByCertificate = new HashMap<>();
    private final Map<String, Device> devicesByJwt = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private long notificationId;
    private int orderAnswers;

    private static class Device {
        String certificateUuid;
        X509Certificate certificate;
        String jwt;
        String topic;
        String walletSecret;
        String walletReference;
        JsonArray cards;
        List<String> barcodes = new ArrayList<>();
        WebSocket socket;
    }

    private static class Order {
        String cardId;
        String state = "open";
        int tip;
        int amount;
        String currency;
        String merchant;
        Device device;
    }

    /** Merchants' requests to save a card, held as orders, by their merchant token. */
    private final Map<String, Order> merchantTokens = new HashMap<>();
    /** The app's signed_tx answers to signature requests, by transaction id. */
    private final Map<String, JsonObject> signatureAnswers = new HashMap<>();

    private final Map<String, String> cardStates = new HashMap<>();

    public TokenServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(LocalHttpsServer.KEYSTORE)) {
            keyStore.load(in, "localhost".toCharArray());
        }
        caKey = (PrivateKey) keyStore.getKey("localhost", "localhost".toCharArray());
        caCertificate = (X509Certificate) keyStore.getCertificate("localhost");
        random.nextBytes(jwtKey);

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "localhost".toCharArray());
        // Any client certificate is let through the handshake; each request then checks that it is
        // the one this server issued to the device.
        TrustManager anyClient = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), new TrustManager[]{anyClient}, null);
        server.useHttps(context.getSocketFactory(), false);
        server.requestClientAuth();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (Exception e) {
                    return error(500, "server_error");
                }
            }
        });
        server.start(port);
    }

    public int getPort() {
        return server.getPort();
    }

    public void stop() throws Exception {
        synchronized (this) {
            for (Device device : devicesByCertificate.values()) {
                if (device.socket != null) {
                    device.socket.close(1001, "server stops");
                }
            }
        }
        server.shutdown();
    }

    /**
     * Announces an order for the card on the websocket of the device that holds it; returns the
     * order's id.
     */
    public synchronized String announceOrder(String cardId, int amount, String currency, String merchant) {
        Device device = connectedHolder(cardId);
        String orderId = UUID.randomUUID().toString();
        orders.put(orderId, order(device, cardId, amount, currency, merchant));
        JsonObject payload = notification(cardId);
        payload.addProperty("amount", amount);
        payload.addProperty("currency", currency);
        payload.addProperty("currency_symbol", currency);
        payload.addProperty("merchant_name", merchant);
        payload.addProperty("order_id", orderId);
        payload.addProperty("code", orderId);
        payload.addProperty("transaction_type", "pos");
        device.socket.send(envelope(device.topic, "order", payload, null).toString());
        return orderId;
    }

    /** An open order (or merchant's request) of the merchant for the card of this device. */
    private static Order order(Device device, String cardId, int amount, String currency, String merchant) {
        Order order = new Order();
        order.cardId = cardId;
        order.amount = amount;
        order.currency = currency;
        order.merchant = merchant;
        order.device = device;
        return order;
    }

    /** The device on the websocket whose wallet holds the card. */
    private Device connectedHolder(String cardId) {
        for (Device device : devicesByCertificate.values()) {
            if (device.socket != null && device.cards != null && findCard(device, cardId) != null) {
                return device;
            }
        }
        throw new IllegalStateException("No connected device holds card " + cardId);
    }

    /**
     * Announces a merchant's request to save the card, on the websocket of the device that holds
     * it; returns the request's merchant token.
     */
    public synchronized String announceMerchantToken(String cardId, int amount, String currency, String merchant) {
        Device device = connectedHolder(cardId);
        String token = UUID.randomUUID().toString();
        merchantTokens.put(token, order(device, cardId, amount, currency, merchant));
        JsonObject payload = notification(cardId);
        payload.addProperty("header_message", "Save your card at " + merchant + "?");
        payload.addProperty("merchant_name", merchant);
        payload.addProperty("currency_code", currency);
        payload.addProperty("currency_symbol", currency);
        payload.addProperty("trx_amount", amount);
        payload.addProperty("merchant_token", token);
        device.socket.send(envelope(device.topic, "merchant_token_confirmation_request", payload, null).toString());
        return token;
    }

    /**
     * Asks the device that holds the card to sign a payment that a till made with this barcode;
     * returns the transaction's id.
     */
    public synchronized String askSignature(String cardId, String barcode, int amount, String currency, String merchant) {
        Device device = connectedHolder(cardId);
        String transactionId = UUID.randomUUID().toString();
        JsonObject payload = new JsonObject();
        payload.addProperty("bc_tx_id", transactionId);
        payload.addProperty("bc_tx_time", System.currentTimeMillis() / 1000);
        payload.addProperty("merchant_name", merchant);
        payload.addProperty("total_amount", amount);
        payload.addProperty("currency", currency);
        payload.addProperty("currency_symbol", currency);
        payload.addProperty("barcode", barcode);
        payload.addProperty("token_gid", device.walletReference);
        device.socket.send(envelope(device.topic, "signature", payload, null).toString());
        return transactionId;
    }

    /** Sends a loyalty message ("message" event) to the device that holds the card, on the websocket. */
    public synchronized void sendLoyaltyMessage(String cardId, String message) {
        Device device = connectedHolder(cardId);
        JsonObject payload = notification(cardId);
        payload.addProperty("message", message);
        device.socket.send(envelope(device.topic, "message", payload, null).toString());
    }

    /** The app's answer to a signature request ("result" ok with a "signature", or error with a "code"); null until it answers. */
    public synchronized JsonObject signatureAnswer(String transactionId) {
        return signatureAnswers.get(transactionId);
    }

    /** The state of a merchant-token request: "open", or the state the app answered with. */
    public synchronized String merchantTokenState(String token) {
        return merchantTokens.get(token).state;
    }

    /** How many times the app answered orders (approved or declined, known or not). */
    public synchronized int orderAnswers() {
        return orderAnswers;
    }

    /** A websocket notification's payload for the card: its counter and the card. */
    private JsonObject notification(String cardId) {
        JsonObject meta = new JsonObject();
        meta.addProperty("id", ++notificationId);
        JsonObject payload = new JsonObject();
        payload.add("meta", meta);
        payload.addProperty("card_id", cardId);
        return payload;
    }

    /** The state of an order: "open", or the state the app answered with. */
    public synchronized String orderState(String orderId) {
        return orders.get(orderId).state;
    }

    /** The tip the app added to an order. */
    public synchronized int orderTip(String orderId) {
        return orders.get(orderId).tip;
    }

    /** The state (ACTIVE, SUSPENDED, ...) that this card of cards.json has in the wallets made from now on. */
    public synchronized void setCardState(String cardId, String state) {
        cardStates.put(cardId, state);
    }

    /** The ids of the cards in the wallets. */
    public synchronized List<String> cardIds() {
        List<String> ids = new ArrayList<>();
        for (Device device : devicesByCertificate.values()) {
            if (device.cards != null) {
                for (JsonElement card : device.cards) {
                    ids.add(card.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        return ids;
    }

    /** Whether a device has joined its channel on the websocket. */
    public synchronized boolean hasJoinedDevice() {
        for (Device device : devicesByCertificate.values()) {
            if (device.socket != null) {
                return true;
            }
        }
        return false;
    }

    /** Whether a device has a wallet. */
    public synchronized boolean hasWallet() {
        for (Device device : devicesByCertificate.values()) {
            if (device.walletSecret != null) {
                return true;
            }
        }
        return false;
    }

    private synchronized MockResponse handle(RecordedRequest request) throws Exception {
        String target = request.getPath();
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        String body = request.getBody().readUtf8();
        if (path.equals("/socket/websocket")) {
            return openSocket(request);
        }
        if (path.equals("/v1/clients") && request.getMethod().equals("POST")) {
            return registerClient(JsonParser.parseString(body).getAsJsonObject());
        }
        if (path.startsWith("/pages/") && request.getMethod().equals("GET")) {
            // a page of the wallet's menu
            String name = path.substring("/pages/".length());
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><h1>" + name + "</h1></body></html>");
        }
        Device device = authenticate(request, target, body);
        if (device == null) {
            return error(401, "unauthorized");
        }
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String route = request.getMethod() + " " + path;
        if (route.equals("POST /v1/wallet")) {
            device.walletSecret = json.get("secret").getAsString();
            device.walletReference = "wallet-" + UUID.randomUUID();
            device.cards = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/servers/tokenapi/cards.json")),
                    StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement card : device.cards) {
                String state = cardStates.get(card.getAsJsonObject().get("id").getAsString());
                if (state != null) {
                    card.getAsJsonObject().addProperty("state", state);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("reference", device.walletReference);
            answer.addProperty("id", device.walletReference);
            return ok(answer);
        }
        if (device.walletSecret == null) {
            return error(404, "no_wallet");
        }
        switch (route) {
            case "GET /v1/wallet":
                JsonObject wallet = new JsonObject();
                wallet.add("cards", device.cards);
                wallet.addProperty("new_card_url", "https://localhost:" + getPort() + "/cards/new");
                wallet.addProperty("webview_url", "https://localhost:" + getPort() + "/portal");
                // the value-added services page below the cards
                wallet.addProperty("new_webview_url", "https://localhost:" + getPort() + "/vas/kiosk%20deals");
                // the wallet's screen setup: its card header has the camera button, so its cards can pay
                wallet.addProperty("ui_sdk_config", "{\"vas\":{},\"external_callbacks\":{},\"card\":{\"header\":{\"show_camera\":true}}}");
                return ok(wallet);
            case "PUT /v1/wallet":
                if (!device.walletSecret.equals(json.get("prev_secret").getAsString())) {
                    return error(403, "wrong_secret");
                }
                device.walletSecret = json.get("new_secret").getAsString();
                return ok(new JsonObject());
            case "DELETE /v1/wallet":
                device.walletSecret = null;
                device.cards = null;
                return ok(new JsonObject());
            case "POST /v1/sessions":
                return createSession(device, json);
            case "GET /v1/tutorial":
                // the tutorial that the app shows after a wallet is made: tutorial.json beside this file
                return ok(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/servers/tokenapi/tutorial.json")),
                        StandardCharsets.UTF_8)).getAsJsonObject());
            case "POST /v1/qr_code": {
                // a scanned code is registered for the card whose barcode came with it
                JsonObject answer = new JsonObject();
                answer.addProperty("action", "success");
                answer.addProperty("title", "Code received");
                answer.addProperty("message", "Code " + json.get("qr_code").getAsString() + " was registered.");
                return ok(answer);
            }
            case "POST /v1/orders/approve":
                orderAnswers++;
                Order order = orders.get(json.get("code").getAsString());
                if (order == null || findCard(device, order.cardId) == null || !order.state.equals("open")) {
                    return error(404, "no_order");
                }
                order.state = json.get("state").getAsString();
                order.tip = Integer.parseInt(json.get("tip_amount").getAsString());
                // the payment's outcome, announced as the merchant's till reports it
                JsonObject charge = notification(order.cardId);
                charge.addProperty("status", order.state.equals("approved") ? "success" : "failure");
                charge.addProperty("amount", order.amount + order.tip);
                charge.addProperty("currency", order.currency);
                charge.addProperty("currency_symbol", order.currency);
                charge.addProperty("merchant_name", order.merchant);
                order.device.socket.send(envelope(order.device.topic, "charge", charge, null).toString());
                return ok(new JsonObject());
            case "POST /v1/merchant_tokens/confirm": {
                Order saving = merchantTokens.get(json.get("merchant_token").getAsString());
                if (saving == null || findCard(device, saving.cardId) == null || !saving.state.equals("open")) {
                    return error(404, "no_merchant_token");
                }
                saving.state = json.get("state").getAsString();
                // the merchant's answer: the card is saved there, or not
                JsonObject update = notification(saving.cardId);
                boolean saved = saving.state.equals("user_confirmed");
                update.addProperty("header_message", saved ? "Card saved" : "Card not saved");
                update.addProperty("footer_message", saving.merchant);
                update.addProperty("state", saving.state);
                saving.device.socket.send(envelope(saving.device.topic, "merchant_token_update", update, null).toString());
                return ok(new JsonObject());
            }
            case "GET /v1/wallet/menu": {
                // the wallet's menu in Settings: its entries open pages that this service serves
                JsonObject items = new JsonObject();
                JsonArray itemsOrder = new JsonArray();
                for (String page : new String[]{"terms", "help"}) {
                    JsonObject item = new JsonObject();
                    item.addProperty("label", Character.toUpperCase(page.charAt(0)) + page.substring(1));
                    item.addProperty("url", "https://localhost:" + getPort() + "/pages/" + page);
                    items.add(page, item);
                    itemsOrder.add(page);
                }
                JsonObject walletSection = new JsonObject();
                walletSection.addProperty("label", "Wallet");
                walletSection.addProperty("privatra_id", device.walletReference);
                walletSection.add("items", items);
                walletSection.add("items_order", itemsOrder);
                JsonObject menu = new JsonObject();
                menu.add("wallet", walletSection);
                return ok(menu);
            }
            case "POST /v1/orders/pay": {
                // a merchant's payment token (a BlueBuy machine's) paid with a barcode this device
                // holds: the answer hands the barcode back as the reference and the token, now
                // paid, as the code that the merchant checks
                String code = json.get("code").getAsString();
                if (!device.barcodes.contains(code)) {
                    return error(404, "no_barcode");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("reference", code);
                answer.addProperty("cvv", json.get("token").getAsString());
                return ok(answer);
            }
            default:
                if (path.startsWith("/v1/portal/") && request.getMethod().equals("GET")) {
                    String cardId = request.getRequestUrl().queryParameter("card_id");
                    if (cardId != null && !cardId.isEmpty() && findCard(device, cardId) == null) {
                        return error(404, "no_card");
                    }
                    JsonObject link = new JsonObject();
                    link.addProperty("url", "https://localhost:" + getPort() + path.substring("/v1".length())
                            + "?card=" + (cardId == null ? "" : cardId));
                    return ok(link);
                }
                if (path.startsWith("/v1/cards/")) {
                    JsonObject card = findCard(device, path.substring("/v1/cards/".length()));
                    if (card == null) {
                        return error(404, "no_card");
                    }
                    if (request.getMethod().equals("DELETE")) {
                        device.cards.remove(card);
                        return ok(new JsonObject());
                    }
                    return ok(card);
                }
                return error(404, "not_found");
        }
    }

    private static JsonObject findCard(Device device, String id) {
        for (JsonElement element : device.cards) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("id").getAsString().equals(id) || card.get("reference").getAsString().equals(id)) {
                return card;
            }
        }
        return null;
    }

    /** Signs the certificate request and gives the device its JWT. */
    private MockResponse registerClient(JsonObject json) throws Exception {
        PKCS10CertificationRequest csr;
        try (PEMParser parser = new PEMParser(new StringReader(json.get("csr").getAsString()))) {
            csr = (PKCS10CertificationRequest) parser.readObject();
        }
        PublicKey publicKey = new JcaPKCS10CertificationRequest(csr).getPublicKey();
        Date now = new Date();
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(caCertificate.getSubjectX500Principal(),
                new BigInteger(64, random), new Date(now.getTime() - 60000), new Date(now.getTime() + 86400000L * 365),
                new javax.security.auth.x500.X500Principal(csr.getSubject().getEncoded()), publicKey)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holder);

        Device device = new Device();
        device.certificateUuid = UUID.randomUUID().toString();
        device.certificate = certificate;
        device.topic = "wallet:" + device.certificateUuid;
        device.jwt = jwt(device);
        devicesByCertificate.put(device.certificateUuid, device);
        devicesByJwt.put(device.jwt, device);

        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(certificate);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("cert", pem.toString());
        answer.addProperty("cert_uuid", device.certificateUuid);
        answer.addProperty("jwt", device.jwt);
        return ok(answer);
    }

    private String jwt(Device device) throws Exception {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", device.certificateUuid);
        claims.addProperty("topic", device.topic);
        String unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
        return unsigned + "." + encoder.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The device whose issued certificate the request presents, and whose bearer JWT or HTTP
     * signature (over the request target, the creation time, the host and the body's digest) it
     * carries; null when any of that does not hold.
     */
    private Device authenticate(RecordedRequest request, String target, String body) throws Exception {
        List<Certificate> presented = request.getHandshake() == null ? null : request.getHandshake().peerCertificates();
        String authorization = request.getHeader("Authorization");
        if (presented == null || presented.isEmpty() || authorization == null) {
            return null;
        }
        Device device;
        if (authorization.startsWith("Bearer ")) {
            device = devicesByJwt.get(authorization.substring("Bearer ".length()));
        } else {
            Map<String, String> fields = new HashMap<>();
            Matcher matcher = SIGNATURE_FIELD.matcher(authorization.substring(authorization.indexOf(' ') + 1));
            while (matcher.find()) {
                fields.put(matcher.group(1), matcher.group(2));
            }
            device = devicesByCertificate.get(fields.get("keyId"));
            if (device == null) {
                return null;
            }
            String digest = "sha-256=" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(body.getBytes(StandardCharsets.UTF_8)));
            if (request.getHeader("Digest") != null && !request.getHeader("Digest").equals(digest)) {
                return null;
            }
            String signed = "(request-target): " + request.getMethod().toLowerCase(Locale.ROOT) + " " + target
                    + "\n(created): " + fields.get("created") + "\nhost: " + request.getHeader("Host")
                    + (request.getHeader("Digest") != null ? "\ndigest: " + digest : "");
            PublicKey key = device.certificate.getPublicKey();
            Signature verifier = Signature.getInstance(key.getAlgorithm().equals("EC") ? "SHA512withECDSA" : "SHA512withRSA/PSS",
                    new BouncyCastleProvider());
            verifier.initVerify(key);
            verifier.update(signed.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.getDecoder().decode(fields.get("signature")))) {
                return null;
            }
        }
        return device != null && device.certificate.equals(presented.get(0)) ? device : null;
    }

    /**
     * Checks the wallet secret and issues an online barcode for the card, with offline barcodes
     * that stay valid for an hour.
     */
    private MockResponse createSession(Device device, JsonObject json) {
        if (!device.walletSecret.equals(json.get("secret").getAsString())) {
            return error(403, "wrong_secret");
        }
        if (findCard(device, json.get("card_id").getAsString()) == null) {
            return error(404, "no_card");
        }
        JsonObject current = new JsonObject();
        String barcode = newBarcode(device);
        current.addProperty("barcode", barcode);
        current.addProperty("shortcode", barcode.substring(barcode.length() - 6));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray offline = new JsonArray();
        for (int i = 0; i < 3; i++) {
            JsonObject token = new JsonObject();
            token.addProperty("barcode", newBarcode(device));
            token.addProperty("valid_until", format.format(new Date(System.currentTimeMillis() + 3600000L)));
            offline.add(token);
        }
        JsonObject answer = new JsonObject();
        answer.add("current", current);
        answer.add("offline", offline);
        answer.addProperty("unread_messages", 0);
        answer.addProperty("webview_url", "https://localhost:" + getPort() + "/portal");
        return ok(answer);
    }

    private String newBarcode(Device device) {
        String barcode = String.format(Locale.US, "%016d", Math.abs(random.nextLong() % 10000000000000000L));
        device.barcodes.add(barcode);
        return barcode;
    }

    /** Upgrades to the Phoenix channel of the device that the JWT in the query names. */
    private MockResponse openSocket(RecordedRequest request) {
        final Device device = devicesByJwt.get(request.getRequestUrl().queryParameter("jwt"));
        if (device == null) {
            return error(401, "unauthorized");
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                String topic = message.get("topic").getAsString();
                String event = message.get("event").getAsString();
                synchronized (TokenServer.this) {
                    if (event.equals("phx_join")) {
                        if (!topic.equals(device.topic)) {
                            reply(socket, message, "error");
                            return;
                        }
                        device.socket = socket;
                    } else if (event.equals("signed_tx")) {
                        JsonObject answer = message.getAsJsonObject("payload");
                        signatureAnswers.put(answer.get("bc_tx_id").getAsString(), answer);
                    } else if (event.equals("phx_leave") && device.socket == socket) {
                        // a socket that an earlier screen leaves late does not drop the newer one
                        device.socket = null;
                    }
                }
                reply(socket, message, "ok");
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, null);
                gone(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                gone(socket);
            }

            /** A device whose socket closed without leaving is no longer on the websocket. */
            private void gone(WebSocket socket) {
                synchronized (TokenServer.this) {
                    if (device.socket == socket) {
                        device.socket = null;
                    }
                }
            }
        });
    }

    private static void reply(WebSocket socket, JsonObject message, String status) {
        JsonObject payload = new JsonObject();
        payload.addProperty("status", status);
        payload.add("response", new JsonObject());
        socket.send(envelope(message.get("topic").getAsString(), "phx_reply", payload,
                message.get("ref").isJsonNull() ? null : message.get("ref").getAsString()).toString());
    }

    private static JsonObject envelope(String topic, String event, JsonObject payload, String ref) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("topic", topic);
        envelope.addProperty("event", event);
        envelope.add("payload", payload);
        envelope.addProperty("ref", ref);
        return envelope;
    }

    private static MockResponse ok(JsonObject body) {
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse error(int status, String code) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
                .setBody("{\"errors\":[{\"code\":\"" + code + "\"}]}");
    }

    /** Runs the server on PORT until the process ends. */
    public static void main(String[] args) throws Exception {
        new TokenServer(PORT);
    }
}
