// Local replacement for the BlueBuy REST API of the vending machines (stubs/servers), written from
// the calls of at.privatra.sdk.bluetooth.BluetoothRestClient. It holds the machines of
// machines.json beside it, their sessions and purchases in memory and answers from them. The
// payloads it hands the app for a machine, and reads back from it, are text frames between STX
// and ETX (see frame/text), which the machine stand-in speaks too.
package bluebuy;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import localserver.LocalHttpsServer;

public class BlueBuyServer {

    /** The port that the string resources privatra_sdk_bluetooth_rest_root_url_* name. */
    public static final int PORT = 18445;

    private final HttpsServer server;
    private final Map<String, JsonObject> machines = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    private static class Session {
        JsonObject machine;
        JsonObject product;
        String token;
    }

    public BlueBuyServer(int port) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/servers/bluebuy/machines.json")), StandardCharsets.UTF_8);
        for (JsonElement machine : JsonParser.parseString(data).getAsJsonArray()) {
            machines.put(machine.getAsJsonObject().get("ble_ssid").getAsString(), machine.getAsJsonObject());
        }
        server = LocalHttpsServer.create(port);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A machine frame: STX, the text, ETX. */
    public static byte[] frame(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[bytes.length + 2];
        frame[0] = 2;
        System.arraycopy(bytes, 0, frame, 1, bytes.length);
        frame[frame.length - 1] = 3;
        return frame;
    }

    /** The text of a machine frame. */
    public static String text(byte[] frame) {
        return new String(frame, 1, frame.length - 2, StandardCharsets.US_ASCII);
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(frame(text));
    }

    private static String decode(JsonObject body, String key) {
        return text(Base64.getMimeDecoder().decode(body.get(key).getAsString()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/get_vending_machine")) {
                answer = getVendingMachine(query(exchange, "ble_ssid"));
            } else {
                JsonObject body = LocalHttpsServer.readJson(exchange);
                switch (path) {
                    case "/api/start_session":
                        answer = startSession(body.get("ble_ssid").getAsString(), decode(body, "payload"));
                        break;
                    case "/api/initialize_payment":
                        answer = purchase(body.get("session_uuid").getAsString(), decode(body, "payload").split(" ")[1]);
                        break;
                    case "/api/start_purchase_products":
                        answer = purchase(body.get("session_uuid").getAsString(), body.get("product_id").getAsString());
                        break;
                    case "/api/finalize_payment":
                    case "/api/finalize_purchase_products":
                        answer = finalizePayment(body.get("session_uuid").getAsString(), body.get("token").getAsString());
                        break;
                    case "/api/end_session":
                        answer = endSession(body.get("session_uuid").getAsString(), decode(body, "payload"));
                        break;
                    default:
                        LocalHttpsServer.send(exchange, 404, error(404, "Unknown path " + path).toString());
                        return;
                }
            }
        } catch (RuntimeException e) {
            answer = error(400, "Bad request: " + e);
        }
        LocalHttpsServer.send(exchange, 200, answer.toString());
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue[0].equals(name) && keyValue.length == 2) {
                return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("error_code", code);
        answer.addProperty("msg", message);
        return answer;
    }

    private JsonObject getVendingMachine(String bleSsid) {
        JsonObject machine = machines.get(bleSsid);
        if (machine == null) {
            return error(404, "No vending machine " + bleSsid);
        }
        JsonObject vendingMachine = new JsonObject();
        for (String key : new String[]{"id", "name", "merchant_id", "branch"}) {
            vendingMachine.add(key, machine.get(key));
        }
        JsonObject answer = ok();
        answer.add("vending_machine", vendingMachine);
        answer.addProperty("payload", encode("HELLO " + bleSsid));
        answer.addProperty("abort_payload", encode("ABORT " + bleSsid));
        return answer;
    }

    /** The machine's welcome packet reads "WELCOME ssid nonce". */
    private JsonObject startSession(String bleSsid, String welcome) {
        String[] words = welcome.split(" ");
        JsonObject machine = machines.get(bleSsid);
        if (machine == null || !words[0].equals("WELCOME") || !words[1].equals(bleSsid)) {
            return error(403, "Welcome packet does not match " + bleSsid);
        }
        Session session = new Session();
        session.machine = machine;
        String sessionUuid = UUID.randomUUID().toString();
        sessions.put(sessionUuid, session);
        JsonObject answer = ok();
        answer.addProperty("session_uuid", sessionUuid);
        answer.add("products", machine.get("products"));
        return answer;
    }

    private JsonObject purchase(String sessionUuid, String productId) {
        Session session = sessions.get(sessionUuid);
        if (session == null) {
            return error(404, "No session " + sessionUuid);
        }
        for (JsonElement element : session.machine.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("id").getAsString().equals(productId)) {
                session.product = product;
                session.token = UUID.randomUUID().toString();
                JsonObject answer = ok();
                answer.addProperty("session_uuid", sessionUuid);
                answer.add("merchant", session.machine.get("merchant"));
                answer.addProperty("token", session.token);
                answer.addProperty("amount", product.get("euro").getAsInt() * 100 + product.get("euro_cent").getAsInt());
                answer.add("currency", session.machine.get("currency"));
                return answer;
            }
        }
        return error(404, "No product " + productId);
    }

    /** The machine vends on "VEND productId session". */
    private JsonObject finalizePayment(String sessionUuid, String token) {
        Session session = sessions.get(sessionUuid);
        if (session == null || session.token == null || !session.token.equals(token)) {
            return error(402, "Payment token is not valid for session " + sessionUuid);
        }
        JsonObject answer = ok();
        answer.addProperty("session_uuid", sessionUuid);
        answer.addProperty("payload", encode("VEND " + session.product.get("id").getAsString() + " " + sessionUuid));
        return answer;
    }

    /** The machine reports "VENDED productId session" or "FAILED productId session". */
    private JsonObject endSession(String sessionUuid, String vendResult) {
        Session session = sessions.remove(sessionUuid);
        String[] words = vendResult.split(" ");
        if (session == null || !words[2].equals(sessionUuid)) {
            return error(404, "No session " + sessionUuid);
        }
        if (!words[0].equals("VENDED")) {
            return error(500, "The machine could not vend product " + words[1]);
        }
        JsonObject answer = ok();
        answer.addProperty("payload", encode("END " + sessionUuid));
        return answer;
    }

    /** Runs the server on PORT until the process ends. */
    public static void main(String[] args) throws Exception {
        new BlueBuyServer(PORT);
    }
}
