// Local replacement for the venue REST API (stubs/servers), written from the app's calls in
// dk.oblarel.venue.handlers.VenueRestHandler. It holds the clubs, their web content, the address
// fields of a profile and the customers of venue.json beside it, the customers it creates and the
// login tokens it issues, in memory, and answers each request from them: for a logged-in customer
// also the club's home elements, events, vouchers and kiosk, and the customer's products, messages
// and profile, orders paid with a saved card or on a payment page that it serves (as a card
// acquirer's page would) and cards added there, and the web tab's kiosk page with the payment
// SDK's deep link. The club configurations
// it serves point host and shop at itself; the string resource configuration_url points at its
// port.
package venueapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class VenueServer {

    /** The port that the string resource configuration_url names. */
    public static final int PORT = 18447;

    private static final DateTimeFormatter MESSAGE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Session> tokens = new HashMap<>();
    private final JsonArray orders = new JsonArray();
    private final Map<String, PaymentPage> paymentPages = new HashMap<>();
    private int lendings;

    /** A login: the customer and until when the token is valid. */
    private static class Session {
        int customerId;
        Instant expires;
    }

    /**
     * A payment page that the app opens in its web view: paying an order, or adding a card. It
     * ends on the app's success or failure URL.
     */
    private static class PaymentPage {
        JsonObject customer;
        JsonObject order;
        String successUrl;
        String failedUrl;
    }

    public VenueServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/servers/venueapi/venue.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A token for the customer, valid for the given time (negative: already expired). */
    public String issueToken(int customerId, Duration validity) {
        Session session = new Session();
        session.customerId = customerId;
        session.expires = Instant.now().plus(validity);
        String token = UUID.randomUUID().toString();
        tokens.put(token, session);
        return token;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (method.equals("GET") && path.equals("/config/clubs")) {
                send(exchange, 200, clubs(exchange));
            } else if (method.equals("GET") && path.equals("/") && "ajax_content".equals(query.get("page_label"))) {
                JsonElement content = data.getAsJsonObject("webContent").get(query.get("cms__content_label"));
                send(exchange, content == null ? 404 : 200, content == null ? error("No content " + query.get("cms__content_label"), 404) : content);
            } else if (path.startsWith("/images/")) {
                sendImage(exchange, path);
            } else if (method.equals("GET") && path.equals("/api/core/customer/token")) {
                Session session = session(exchange);
                send(exchange, session == null ? 401 : 200, session == null ? error("Token is not valid", 401) : new JsonObject());
            } else if (method.equals("GET") && path.matches("/api/core/customer/\\d+")) {
                Session session = session(exchange);
                int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
                if (session == null || session.customerId != id) {
                    send(exchange, 401, error("Not logged in as customer " + id, 401));
                } else {
                    JsonObject customer = customer(id).deepCopy();
                    customer.remove("password");
                    send(exchange, 200, customer);
                }
            } else if (method.equals("GET") && path.equals("/api/core/config/geofence")) {
                send(exchange, 200, data.getAsJsonArray("geofences"));
            } else if (method.equals("GET") && path.equals("/api/core/config/address")) {
                send(exchange, 200, data.getAsJsonArray("addressConfiguration"));
            } else if (method.equals("POST") && path.equals("/api/core/customer")) {
                createCustomer(exchange, body(exchange));
            } else if (method.equals("POST") && path.equals("/api/core/customer/resetpass")) {
                JsonObject customer = customerByEmail(body(exchange).get("email").getAsString());
                JsonObject answer = new JsonObject();
                answer.addProperty("message", "A link to reset the password was sent to " + (customer == null ? "" : customer.get("username").getAsString()));
                send(exchange, customer == null ? 404 : 200, customer == null ? error("No customer with this email", 404) : answer);
            } else if (method.equals("POST") && path.equals("/api/core/customer/token")) {
                JsonObject login = body(exchange);
                JsonObject customer = customerByLogin(login);
                if (customer == null) {
                    send(exchange, 401, error("Wrong email or password", 401));
                } else {
                    JsonObject token = new JsonObject();
                    token.addProperty("token", issueToken(customer.get("id").getAsInt(), Duration.ofDays(30)));
                    token.addProperty("customerId", customer.get("id").getAsInt());
                    send(exchange, 200, token);
                }
            } else if (method.equals("GET") && path.matches("/(ordertransaction|paymentcard)/[^/]+(/complete|/fail)?")) {
                paymentPage(exchange, path.split("/"), query);
            } else if (method.equals("GET") && (path.equals("/shop/pay") || path.equals("/shop/tickets"))) {
                sendPage(exchange, 200, "<p>Pay at the kiosk with your phone.</p><a href=\"/privatra/choose_sdk?consumer_scan_code=KIOSK-1\">Pay with the app</a>");
            } else if (method.equals("GET") && path.equals("/privatra/choose_sdk")) {
                sendPage(exchange, 200, choosePaymentApp(exchange, query.get("consumer_scan_code")));
            } else if (method.equals("GET") && path.matches("/privatra/(success|cancel|error)")) {
                sendPage(exchange, 200, "<p>Payment " + path.substring("/privatra/".length()) + "</p>");
            } else if (method.equals("GET") && path.matches("/(successUrl|failedUrl|addCardSuccess|addCardFailed)")) {
                sendPage(exchange, 200, "<p>" + path.substring(1) + "</p>");
            } else if (path.startsWith("/api/venueapp/") || path.startsWith("/api/admittance/") || path.startsWith("/api/core/order")
                    || path.matches("/api/core/customer/(\\d+|onetimetoken|paymentcards)")) {
                Session session = session(exchange);
                if (session == null) {
                    send(exchange, 401, error("Not logged in", 401));
                } else {
                    customerRequest(exchange, method, path, query, customer(session.customerId));
                }
            } else {
                send(exchange, 404, error("Unknown request " + method + " " + path, 404));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(String.valueOf(e), 500));
        }
    }

    /** The requests of a logged-in customer: the club's content, and the customer's own. */
    private void customerRequest(HttpExchange exchange, String method, String path, Map<String, String> query, JsonObject customer)
            throws IOException {
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String route = method + " " + path;
        if (route.equals("GET /api/venueapp/home") || route.equals("GET /api/venueapp/events") || route.equals("GET /api/venueapp/vouchers")) {
            send(exchange, 200, withHost(data.get(path.substring("/api/venueapp/".length())), self));
        } else if (route.equals("GET /api/venueapp/products")) {
            send(exchange, 200, withHost(customer.get("products"), self));
        } else if (route.equals("GET /api/venueapp/messages")) {
            send(exchange, 200, messages(customer, query.get("from"), query.get("to")));
        } else if (route.equals("GET /api/admittance/kiosk/categories")) {
            send(exchange, 200, withHost(data.get("categories"), self));
        } else if (route.equals("GET /api/admittance/kiosk/sellables")) {
            JsonArray sellables = new JsonArray();
            for (JsonElement sellable : data.getAsJsonArray("sellables")) {
                if (sellable.getAsJsonObject().get("categoryId").getAsString().equals(query.get("categoryId"))) {
                    sellables.add(sellable);
                }
            }
            send(exchange, 200, withHost(sellables, self));
        } else if (route.equals("GET /api/core/customer/paymentcards")) {
            send(exchange, 200, customer.get("paymentCards"));
        } else if (route.equals("POST /api/core/order")) {
            send(exchange, 200, createOrder(customer, body(exchange)));
        } else if (method.equals("POST") && path.matches("/api/core/order/\\d+/ordertransaction/savedcard/\\d+")) {
            String[] parts = path.split("/");
            payWithSavedCard(exchange, customer, Integer.parseInt(parts[4]), Integer.parseInt(parts[7]));
        } else if (method.equals("POST") && path.matches("/api/core/order/\\d+/ordertransaction")) {
            JsonObject order = openOrder(customer, Integer.parseInt(path.split("/")[4]));
            if (order == null) {
                send(exchange, 404, error("No open order " + path.split("/")[4], 404));
            } else {
                openPaymentPage(exchange, self + "/ordertransaction/", customer, order);
            }
        } else if (route.equals("POST /api/core/customer/paymentcards")) {
            openPaymentPage(exchange, self + "/paymentcard/", customer, null);
        } else if (route.equals("POST /api/admittance/kiosk/redeem")) {
            redeem(exchange, customer, body(exchange).getAsJsonArray("products"));
        } else if (method.equals("GET") && path.matches("/api/venueapp/vouchers/voucher/\\d+")) {
            JsonObject voucher = byId(data.getAsJsonArray("vouchers"), Integer.parseInt(path.split("/")[5]));
            send(exchange, voucher == null ? 404 : 200, voucher == null ? error("No voucher " + path.split("/")[5], 404) : withHost(voucher, self));
        } else if (method.equals("POST") && path.matches("/api/venueapp/vouchers/voucher/\\d+")) {
            claimVoucher(exchange, customer, Integer.parseInt(path.split("/")[5]), self);
        } else if (method.equals("POST") && path.matches("/api/venueapp/vouchers/vouchercode/\\d+")) {
            redeemVoucherCode(exchange, customer, Integer.parseInt(path.split("/")[5]));
        } else if (path.matches("/api/venueapp/seasonCard/\\d+/lend(/\\d+)?")) {
            lendSeasonCard(exchange, method, customer, path.split("/"));
        } else if (route.equals("POST /api/core/customer/onetimetoken")) {
            // a short-lived login for the web pages that the app opens
            JsonObject token = new JsonObject();
            token.addProperty("token", issueToken(customer.get("id").getAsInt(), Duration.ofMinutes(5)));
            send(exchange, 200, token);
        } else if (route.equals("POST /api/core/customer/" + customer.get("id").getAsInt())) {
            JsonObject address = body(exchange).getAsJsonObject("address");
            JsonArray fields = customer.getAsJsonArray("address");
            fields.remove(fieldOf(fields, address.get("field").getAsString()));
            fields.add(address);
            send(exchange, 200, new JsonObject());
        } else {
            send(exchange, 404, error("Unknown request " + route, 404));
        }
    }

    /**
     * An order of the customer from the basket's lines (sellable, quantity), with its total; it
     * stays open until it is paid.
     */
    private JsonObject createOrder(JsonObject customer, JsonObject order) {
        JsonObject created = new JsonObject();
        created.addProperty("id", orders.size() + 1);
        created.addProperty("customerId", customer.get("id").getAsInt());
        created.addProperty("state", "open");
        double total = 0;
        JsonArray lines = new JsonArray();
        for (JsonElement element : order.getAsJsonArray("orderLines")) {
            JsonObject line = element.getAsJsonObject().deepCopy();
            total += sellable(line.get("sellableId").getAsInt()).get("priceInclVat").getAsDouble() * line.get("quantity").getAsInt();
            lines.add(line);
        }
        created.add("lines", lines);
        created.addProperty("total", total);
        orders.add(created);
        JsonObject id = new JsonObject();
        id.addProperty("id", created.get("id").getAsInt());
        return id;
    }

    /** Pays an open order of the customer with one of the customer's cards. */
    private void payWithSavedCard(HttpExchange exchange, JsonObject customer, int orderId, int cardId) throws IOException {
        JsonObject order = openOrder(customer, orderId);
        boolean ownCard = false;
        for (JsonElement card : customer.getAsJsonArray("paymentCards")) {
            ownCard |= card.getAsJsonObject().get("id").getAsInt() == cardId;
        }
        if (order == null || !ownCard) {
            send(exchange, 404, error("No open order " + orderId + " to pay with card " + cardId, 404));
            return;
        }
        pay(customer, order);
        JsonObject id = new JsonObject();
        id.addProperty("id", orderId);
        send(exchange, 200, id);
    }

    private JsonObject openOrder(JsonObject customer, int orderId) {
        JsonObject order = orderId >= 1 && orderId <= orders.size() ? orders.get(orderId - 1).getAsJsonObject() : null;
        return order != null && order.get("customerId").getAsInt() == customer.get("id").getAsInt()
                && order.get("state").getAsString().equals("open") ? order : null;
    }

    /** The order is paid: its lines become the customer's products. */
    private void pay(JsonObject customer, JsonObject order) {
        order.addProperty("state", "paid");
        JsonArray products = customer.getAsJsonObject("products").getAsJsonArray("products");
        for (JsonElement element : order.getAsJsonArray("lines")) {
            JsonObject sellable = sellable(element.getAsJsonObject().get("sellableId").getAsInt());
            JsonObject product = new JsonObject();
            product.addProperty("id", 700 + products.size() + 1);
            product.addProperty("productName", sellable.get("name").getAsString());
            product.addProperty("quantity", element.getAsJsonObject().get("quantity").getAsInt());
            product.addProperty("backgroundImage", sellable.getAsJsonObject("appData").get("image").getAsString());
            products.add(product);
        }
    }

    /** A payment page for the order (or, without one, for a new card), at the answer's Location. */
    private void openPaymentPage(HttpExchange exchange, String address, JsonObject customer, JsonObject order) throws IOException {
        JsonObject urls = body(exchange);
        PaymentPage page = new PaymentPage();
        page.customer = customer;
        page.order = order;
        page.successUrl = urls.get("successUrl").getAsString();
        page.failedUrl = urls.get("failedUrl").getAsString();
        String id = UUID.randomUUID().toString();
        paymentPages.put(id, page);
        exchange.getResponseHeaders().set("Location", address + id);
        exchange.sendResponseHeaders(201, -1);
        exchange.close();
    }

    /**
     * The payment page: the order's total (or a card number field) with a link that completes it
     * and one that cancels it; each ends on the app's URL for that outcome, beside the page.
     */
    private void paymentPage(HttpExchange exchange, String[] parts, Map<String, String> query) throws IOException {
        PaymentPage page = paymentPages.get(parts[2]);
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (page == null) {
            sendPage(exchange, 404, "<p>This payment has ended.</p>");
        } else if (parts.length == 3) {
            String base = "/" + parts[1] + "/" + parts[2];
            sendPage(exchange, 200, (page.order == null
                    ? "<p>Card 4111 1111 1111 1111</p><a href=\"" + base + "/complete?card=4111111111111111\">Save card</a>"
                    : "<p>" + page.order.get("total").getAsDouble() + " DKK</p><a href=\"" + base + "/complete\">Pay</a>")
                    + " <a href=\"" + base + "/fail\">Cancel</a>");
        } else {
            paymentPages.remove(parts[2]);
            boolean complete = parts[3].equals("complete");
            if (complete && page.order == null) {
                String number = query.getOrDefault("card", "");
                JsonObject card = new JsonObject();
                card.addProperty("id", 90 + page.customer.getAsJsonArray("paymentCards").size() + 1);
                card.addProperty("brand", number.startsWith("4") ? "Visa" : "Card");
                card.addProperty("number", "**** **** **** " + number.substring(Math.max(0, number.length() - 4)));
                page.customer.getAsJsonArray("paymentCards").add(card);
            } else if (complete) {
                pay(page.customer, page.order);
            }
            exchange.getResponseHeaders().set("Location", self + "/" + (complete ? page.successUrl : page.failedUrl));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    /** Redeems the customer's products, all lines or none: each must be held in that quantity. */
    private void redeem(HttpExchange exchange, JsonObject customer, JsonArray lines) throws IOException {
        JsonArray products = customer.getAsJsonObject("products").getAsJsonArray("products");
        for (JsonElement line : lines) {
            JsonObject product = byId(products, line.getAsJsonObject().get("id").getAsInt());
            if (product == null || product.get("quantity").getAsInt() < line.getAsJsonObject().get("quantity").getAsInt()) {
                send(exchange, 400, error("Not enough of product " + line.getAsJsonObject().get("id") + " to redeem", 400));
                return;
            }
        }
        for (JsonElement line : lines) {
            JsonObject product = byId(products, line.getAsJsonObject().get("id").getAsInt());
            int left = product.get("quantity").getAsInt() - line.getAsJsonObject().get("quantity").getAsInt();
            product.addProperty("quantity", left);
            if (left == 0) {
                products.remove(product);
            }
        }
        send(exchange, 200, new JsonObject());
    }

    /** The club's voucher becomes the customer's, with a code to redeem it by, unless the customer holds it. */
    private void claimVoucher(HttpExchange exchange, JsonObject customer, int voucherId, String self) throws IOException {
        JsonObject voucher = byId(data.getAsJsonArray("vouchers"), voucherId);
        JsonArray held = customer.getAsJsonObject("products").getAsJsonArray("vouchers");
        if (voucher == null || byId(held, voucherId) != null) {
            // the API's status 10 tells a voucher that cannot be taken from one the customer holds
            send(exchange, 409, error(voucher == null ? "No voucher " + voucherId : "Voucher already claimed", voucher == null ? 10 : 409));
            return;
        }
        JsonObject claimed = voucher.deepCopy();
        JsonArray codeIds = new JsonArray();
        codeIds.add(customer.get("id").getAsInt() * 1000 + voucherId);
        claimed.add("codeIds", codeIds);
        held.add(claimed);
        send(exchange, 200, withHost(claimed, self));
    }

    /** Redeems the customer's voucher that holds this code: it leaves the customer's vouchers. */
    private void redeemVoucherCode(HttpExchange exchange, JsonObject customer, int codeId) throws IOException {
        JsonArray held = customer.getAsJsonObject("products").getAsJsonArray("vouchers");
        for (JsonElement voucher : held) {
            if (voucher.getAsJsonObject().getAsJsonArray("codeIds").contains(new JsonPrimitive(codeId))) {
                held.remove(voucher);
                send(exchange, 200, new JsonObject());
                return;
            }
        }
        send(exchange, 404, error("No voucher with code " + codeId, 404));
    }

    /**
     * Lends one of the customer's season cards that can be lent to an e-mail address (PUT), or
     * takes it back from that viewer (DELETE .../lend/{viewer}).
     */
    private void lendSeasonCard(HttpExchange exchange, String method, JsonObject customer, String[] parts) throws IOException {
        JsonObject card = null;
        for (JsonElement season : customer.getAsJsonObject("products").getAsJsonArray("seasons")) {
            card = card != null ? card : byId(season.getAsJsonObject().getAsJsonArray("seasoncards"), Integer.parseInt(parts[4]));
        }
        if (card != null && method.equals("PUT") && parts.length == 6 && card.get("canBeLent").getAsBoolean() && !card.has("viewableBy")) {
            JsonObject viewer = new JsonObject();
            viewer.addProperty("id", 800 + lendings++);
            viewer.addProperty("email", body(exchange).get("email").getAsString());
            JsonArray viewableBy = new JsonArray();
            viewableBy.add(viewer);
            card.add("viewableBy", viewableBy);
            send(exchange, 200, new JsonObject());
        } else if (card != null && method.equals("DELETE") && parts.length == 7 && card.has("viewableBy")
                && byId(card.getAsJsonArray("viewableBy"), Integer.parseInt(parts[6])) != null) {
            card.remove("viewableBy");
            send(exchange, 200, new JsonObject());
        } else {
            send(exchange, 400, error("Season card " + parts[4] + " cannot be " + (method.equals("PUT") ? "lent" : "taken back"), 400));
        }
    }

    /** What the customer holds now: events, season cards, products, vouchers. */
    public synchronized JsonObject products(int customerId) {
        return customer(customerId).getAsJsonObject("products").deepCopy();
    }

    private static JsonObject byId(JsonArray items, int id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The page that offers the payment apps for a kiosk's scan code: for each club's payment SDK
     * host, an element with that id whose data-deeplink opens the app with the code and the pages
     * to return to.
     */
    private String choosePaymentApp(HttpExchange exchange, String code) {
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder page = new StringBuilder("<p>Choose your app</p>");
        for (JsonElement club : data.getAsJsonArray("clubs")) {
            if (club.getAsJsonObject().has("privaTraSDKHost")) {
                String scheme = club.getAsJsonObject().get("privaTraAppScheme").getAsString();
                page.append("<a id=\"").append(club.getAsJsonObject().get("privaTraSDKHost").getAsString().toLowerCase())
                        .append("\" data-deeplink=\"").append(scheme).append("://payment-request?code=").append(code)
                        .append("&amp;x-success=").append(self).append("/privatra/success&amp;x-cancel=").append(self)
                        .append("/privatra/cancel&amp;x-error=").append(self).append("/privatra/error\">")
                        .append(club.getAsJsonObject().get("name").getAsString()).append("</a>");
            }
        }
        return page.toString();
    }

    /** The state of an order: open, or paid. */
    public synchronized String orderState(int orderId) {
        return orders.get(orderId - 1).getAsJsonObject().get("state").getAsString();
    }

    private JsonObject sellable(int id) {
        for (JsonElement sellable : data.getAsJsonArray("sellables")) {
            if (sellable.getAsJsonObject().get("id").getAsInt() == id) {
                return sellable.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No sellable " + id);
    }

    /** The kiosk sells nothing: it has no categories. */
    public synchronized void removeCategories() {
        data.add("categories", new JsonArray());
    }

    /** The club no longer offers this voucher. */
    public synchronized void withdrawVoucher(int voucherId) {
        data.getAsJsonArray("vouchers").remove(byId(data.getAsJsonArray("vouchers"), voucherId));
    }

    /** Forgets the customer's saved cards, as when they are removed from the account elsewhere. */
    public synchronized void removePaymentCards(int customerId) {
        customer(customerId).add("paymentCards", new JsonArray());
    }

    /** The value of one of the customer's address fields, or null. */
    public synchronized String customerField(int customerId, String field) {
        JsonElement address = fieldOf(customer(customerId).getAsJsonArray("address"), field);
        return address == null ? null : address.getAsJsonObject().get("value").getAsString();
    }

    private static JsonElement fieldOf(JsonArray address, String field) {
        for (JsonElement element : address) {
            if (element.getAsJsonObject().get("field").getAsString().equals(field)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Sends the customer a message now, as the club's staff do: it is kept with the customer's
     * messages that the app fetches.
     */
    public synchronized void sendMessage(int customerId, String title, String body) {
        JsonArray messages = customer(customerId).getAsJsonArray("messages");
        JsonObject message = new JsonObject();
        message.addProperty("id", messages.size() + 1);
        message.addProperty("title", title);
        message.addProperty("body", body);
        message.addProperty("sentTime", MESSAGE_TIME.format(LocalDateTime.now()));
        messages.add(message);
    }

    /** The customer's messages sent between the two times (the app's local time). */
    private static JsonArray messages(JsonObject customer, String from, String to) {
        JsonArray messages = new JsonArray();
        for (JsonElement message : customer.getAsJsonArray("messages")) {
            LocalDateTime sent = LocalDateTime.parse(message.getAsJsonObject().get("sentTime").getAsString(), MESSAGE_TIME);
            if (!sent.isBefore(LocalDateTime.parse(from, MESSAGE_TIME)) && !sent.isAfter(LocalDateTime.parse(to, MESSAGE_TIME))) {
                messages.add(message);
            }
        }
        return messages;
    }

    /** A copy of the data with each picture path ("/images/...") made a URL of this server. */
    private static JsonElement withHost(JsonElement element, String self) {
        JsonElement copy = element.deepCopy();
        if (copy.isJsonArray()) {
            JsonArray array = copy.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, withHost(array.get(i), self));
            }
        } else if (copy.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : copy.getAsJsonObject().entrySet()) {
                entry.setValue(withHost(entry.getValue(), self));
            }
        } else if (copy.isJsonPrimitive() && copy.getAsString().startsWith("/images/")) {
            return new JsonPrimitive(self + copy.getAsString());
        }
        return copy;
    }

    /** The clubs, with host and shop at this server as the app reached it. */
    private JsonArray clubs(HttpExchange exchange) {
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonArray clubs = withHost(data.getAsJsonArray("clubs"), self).getAsJsonArray();
        for (JsonElement element : clubs) {
            element.getAsJsonObject().addProperty("host", self);
            element.getAsJsonObject().addProperty("shop", self);
            for (JsonElement tab : element.getAsJsonObject().getAsJsonArray("tabs")) {
                if (tab.getAsJsonObject().has("url")) {
                    tab.getAsJsonObject().addProperty("url", self + tab.getAsJsonObject().get("url").getAsString());
                }
            }
        }
        return clubs;
    }

    private Session session(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        Session session = tokens.get(authorization.substring("Bearer ".length()));
        return session != null && session.expires.isAfter(Instant.now()) ? session : null;
    }

    /**
     * A new customer from the address fields that the address configuration requires; the email
     * is the username and must be new. Answers with a login token for the customer.
     */
    private void createCustomer(HttpExchange exchange, JsonObject newCustomer) throws IOException {
        JsonObject fields = new JsonObject();
        for (JsonElement element : newCustomer.getAsJsonArray("address")) {
            fields.add(element.getAsJsonObject().get("field").getAsString(), element.getAsJsonObject().get("value"));
        }
        for (JsonElement element : data.getAsJsonArray("addressConfiguration")) {
            JsonObject configuration = element.getAsJsonObject();
            if (configuration.get("required").getAsBoolean() && !fields.has(configuration.get("field").getAsString())) {
                send(exchange, 400, error(configuration.get("name").getAsString() + " is required", 400));
                return;
            }
        }
        String email = fields.get("email").getAsString();
        String password = newCustomer.has("password") ? newCustomer.get("password").getAsString() : "";
        if (customerByEmail(email) != null) {
            send(exchange, 409, error("A customer with " + email + " exists already", 409));
            return;
        }
        if (password.length() < 6) {
            send(exchange, 400, error("The password must have at least 6 characters", 400));
            return;
        }
        JsonObject customer = new JsonObject();
        int id = 101 + data.getAsJsonArray("customers").size();
        customer.addProperty("id", id);
        customer.addProperty("username", email);
        customer.addProperty("password", password);
        customer.add("address", newCustomer.getAsJsonArray("address"));
        // a new customer holds nothing yet and has no messages or saved cards
        JsonObject products = new JsonObject();
        for (String kind : new String[]{"events", "seasons", "products", "vouchers"}) {
            products.add(kind, new JsonArray());
        }
        customer.add("products", products);
        customer.add("messages", new JsonArray());
        customer.add("paymentCards", new JsonArray());
        data.getAsJsonArray("customers").add(customer);
        JsonObject token = new JsonObject();
        token.addProperty("token", issueToken(id, Duration.ofDays(30)));
        token.addProperty("customerId", id);
        send(exchange, 200, token);
    }

    private JsonObject customerByEmail(String email) {
        for (JsonElement element : data.getAsJsonArray("customers")) {
            if (element.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(email)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject customer(int id) {
        for (JsonElement element : data.getAsJsonArray("customers")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject customerByLogin(JsonObject login) {
        JsonObject customer = customerByEmail(login.get("username").getAsString());
        return customer != null && customer.get("password").getAsString().equals(login.get("password").getAsString()) ? customer : null;
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject error(String message, int status) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        error.addProperty("statusCode", status);
        return error;
    }

    /** The parameters of a raw query string, decoded (the Azure Files replacement reads its queries with it too). */
    public static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void sendPage(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** A placeholder picture: one solid colour, taken from the image's name. */
    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, out.size());
        exchange.getResponseBody().write(out.toByteArray());
        exchange.close();
    }
}
