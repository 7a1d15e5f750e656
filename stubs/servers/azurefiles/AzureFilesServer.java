// Local replacement for the Azure Files REST API of the club's storage account (stubs/servers),
// written from the calls of dk.oblarel.venue.handlers.azurestorage.AzureStorageRestHandler: it
// lists and creates shares, creates files of a given length, writes their ranges and reads and
// deletes them, in memory. Each request must carry the Shared Key signature of the account, made
// from the request as sent (the standard headers, the x-ms- headers and the resource with its
// query) with the account's key; others are refused with 403. The string resource
// azure_storage_url points the app at it.
package azurefiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import venueapi.VenueServer;

public class AzureFilesServer {

    /** The port that the string resource azure_storage_url names. */
    public static final int PORT = 18448;

    private final HttpServer server;
    private final String account;
    private final byte[] key;
    /** The shares, with their files by name. */
    private final Map<String, Map<String, byte[]>> shares = new TreeMap<>();

    public AzureFilesServer(int port, String account, String base64Key) throws IOException {
        this.account = account;
        this.key = Base64.getDecoder().decode(base64Key);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The files of a share, by name, with their content. */
    public synchronized Map<String, byte[]> files(String share) {
        return new TreeMap<>(shares.getOrDefault(share, new TreeMap<>()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = VenueServer.query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!signed(exchange, method, path, query)) {
            send(exchange, 403, error("AuthenticationFailed"));
            return;
        }
        String[] parts = path.substring(1).split("/", 2);
        Map<String, byte[]> share = shares.get(parts[0]);
        String file = parts.length > 1 ? parts[1] : "";
        if (method.equals("GET") && path.equals("/") && "list".equals(query.get("comp"))) {
            StringBuilder list = new StringBuilder("<EnumerationResults><Shares>");
            for (String name : shares.keySet()) {
                // Every share reports the same fixed Last-Modified, an Etag made from its name's
                // hash and a quota of 5120. The prefix, marker and size parameters are ignored,
                // and the list is never split. The service reports each share's own properties and
                // pages long lists through NextMarker.
                list.append("<Share><Name>").append(name).append("</Name><Properties><Last-Modified>Mon, 14 Dec 2026 00:00:00 GMT</Last-Modified>")
                        .append("<Etag>\"").append(name.hashCode()).append("\"</Etag><Quota>5120</Quota></Properties></Share>");
            }
            send(exchange, 200, list.append("</Shares><NextMarker /></EnumerationResults>").toString());
        } else if (method.equals("PUT") && "share".equals(query.get("restype")) && file.isEmpty()) {
            boolean created = shares.putIfAbsent(parts[0], new TreeMap<>()) == null;
            send(exchange, created ? 201 : 409, created ? "" : error("ShareAlreadyExists"));
        } else if (share == null) {
            send(exchange, 404, error("ShareNotFound"));
        } else if (method.equals("PUT") && "range".equals(query.get("comp"))) {
            byte[] content = share.get(file);
            String[] range = exchange.getRequestHeaders().getFirst("x-ms-range").substring("bytes=".length()).split("-");
            int start = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);
            if (content == null || end >= content.length || end - start + 1 != body.length) {
                send(exchange, 416, error("InvalidRange"));
            } else {
                System.arraycopy(body, 0, content, start, body.length);
                send(exchange, 201, "");
            }
        } else if (method.equals("PUT") && "file".equals(exchange.getRequestHeaders().getFirst("x-ms-type"))) {
            share.put(file, new byte[Integer.parseInt(exchange.getRequestHeaders().getFirst("x-ms-content-length"))]);
            send(exchange, 201, "");
        } else if (method.equals("GET") && share.containsKey(file)) {
            // The whole file is always sent with 200, and any x-ms-range header is ignored; the
            // service returns only the asked range, with 206.
            exchange.sendResponseHeaders(200, share.get(file).length);
            exchange.getResponseBody().write(share.get(file));
            exchange.close();
        } else if (method.equals("DELETE") && share.remove(file) != null) {
            send(exchange, 202, "");
        } else {
            send(exchange, 404, error("ResourceNotFound"));
        }
    }

    /** Whether the Authorization header holds the account's Shared Key signature of this request. */
    private boolean signed(HttpExchange exchange, String method, String path, Map<String, String> query) {
        try {
            String length = exchange.getRequestHeaders().getFirst("Content-Length");
            StringBuilder toSign = new StringBuilder(method).append('\n')
                    .append(header(exchange, "Content-Encoding")).append('\n')
                    .append(header(exchange, "Content-Language")).append('\n')
                    .append(length == null || length.equals("0") ? "" : length).append('\n');
            for (String name : new String[]{"Content-MD5", "Content-Type", "Date", "If-Modified-Since", "If-Match",
                    "If-None-Match", "If-Unmodified-Since", "Range"}) {
                toSign.append(header(exchange, name)).append('\n');
            }
            TreeSet<String> msHeaders = new TreeSet<>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                if (name.toLowerCase().startsWith("x-ms-")) {
                    msHeaders.add(name.toLowerCase());
                }
            }
            for (String name : msHeaders) {
                toSign.append(name).append(':').append(header(exchange, name)).append('\n');
            }
            toSign.append('/').append(account).append(path);
            for (Map.Entry<String, String> parameter : new TreeMap<>(query).entrySet()) {
                toSign.append('\n').append(parameter.getKey().toLowerCase()).append(':').append(parameter.getValue());
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
            // Only the signature is compared; the time of the request is not. The service refuses
            // a request whose date is more than 15 minutes off its clock.
            return ("SharedKey " + account + ":" + signature).equals(exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static String error(String code) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>";
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }
}
