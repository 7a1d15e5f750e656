/*
 * Tests BCRestTemplate under Robolectric against a local HTTPS server. Its one handler echoes the
 * request method, raw query and body as JSON, answering 404 for paths ending in missing and 200
 * otherwise. Each test gets a new server on a free port and a STAGING template whose root URL
 * points at it. The local certificate is trusted once for the whole class. The tests cover the GET
 * query string, the POST JSON body, error statuses, the async error callback when no server
 * listens, and a request with a client certificate from the AndroidKeyStore.
 */
package at.privatra.sdk.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;

import javax.security.auth.x500.X500Principal;

import androidkeystore.AndroidKeyStoreStandIn;

import localserver.LocalHttpsServer;

/**
 * The REST client against a local HTTPS server that echoes each request's method, query and body.
 */
@RunWith(RobolectricTestRunner.class)
public class BCRestTemplateTest {

    private HttpsServer server;
    private BCRestTemplate template;

    @BeforeClass
    public static void trustLocalCertificate() {
        // Static and run once, before any test in the class.
        LocalHttpsServer.trustLocalCertificate();
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the root URL is set.
        server = LocalHttpsServer.create(0);
        server.createContext("/", exchange -> {
            String body = LocalHttpsServer.readBody(exchange);
            JSONObject echo = new JSONObject();
            // E.g. api/missing gets 404; api/get_vending_machine gets 200.
            int status = exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200;
            try {
                echo.put("method", exchange.getRequestMethod());
                echo.put("query", exchange.getRequestURI().getRawQuery());
                echo.put("body", body);
            } catch (Exception e) {
                // JSONObject.put throws a checked JSONException, which the handler lambda cannot
                // throw.
                throw new RuntimeException(e);
            }
            LocalHttpsServer.send(exchange, status, echo.toString());
        });
        server.start();

        // A new template for each test, then pointed at this test's local port instead of its
        // STAGING root.
        template = BCRestTemplate.Builder.create(RuntimeEnvironment.getApplication(), BCRestTemplate.Environment.STAGING);
        template.setRootUrl("https://localhost:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsParamsInQueryString() throws Exception {
        // LinkedHashMap keeps insertion order, so the expected query string has a fixed order.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ble_ssid", "bf 01");
        params.put("empty", null);

        BCRestResponse response = template.requestSync(new BCRestRequest("api/get_vending_machine", BCRestRequestMethod.GET, null, params));

        assertEquals(200, response.getResponseCode());
        JSONObject echo = new JSONObject(response.getResponseBody());
        assertEquals("GET", echo.getString("method"));
        // The space is encoded as + and the null value gives an empty value after =.
        assertEquals("ble_ssid=bf+01&empty=", echo.getString("query"));
    }

    @Test
    public void postSendsParamsAsJsonBody() throws Exception {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("session_uuid", "abc");
        params.put("product_id", 7);

        // requestSecureSync is called without a certificate spec; the params go out as a JSON
        // body.
        BCRestResponse response = template.requestSecureSync(new BCRestRequest("api/start_purchase_products", BCRestRequestMethod.POST, null, params));

        JSONObject echo = new JSONObject(response.getResponseBody());
        assertEquals("POST", echo.getString("method"));
        // The echo holds the raw body text, so it is parsed a second time.
        JSONObject body = new JSONObject(echo.getString("body"));
        assertEquals("abc", body.getString("session_uuid"));
        // product_id keeps its number type in the JSON, so getInt reads 7.
        assertEquals(7, body.getInt("product_id"));
    }

    @Test
    public void errorStatusComesBackWithItsCodeAndBody() throws Exception {
        // DELETE with no params; the 404 comes back as a response, not as an exception.
        BCRestResponse response = template.requestSync(new BCRestRequest("api/missing", BCRestRequestMethod.DELETE, null, null));

        assertEquals(404, response.getResponseCode());
        assertEquals("DELETE", new JSONObject(response.getResponseBody()).getString("method"));
    }

    @Test
    public void unreachableServerComesBackAsExceptionToTheCallback() throws Exception {
        // Stopped before the request, so the connection fails.
        server.stop(0);
        // A one-element array lets the anonymous callback store the error for the test thread.
        final BCRestHttpRequestException[] error = new BCRestHttpRequestException[1];
        template.request(new BCRestRequest("api/customer", BCRestRequestMethod.GET, null, null), new BCRestTemplate.BCRestTemplateCallback() {
            @Override
            public void onResult(BCRestResponse response) {
                fail("expected an error, got " + response.getResponseCode());
            }

            @Override
            public void onError(BCRestHttpRequestException e) {
                error[0] = e;
            }
        });
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds. It idles the main looper each
        // time so callbacks posted there can run.
        for (int i = 0; i < 200 && error[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(error[0]);
        // Code 0, since no HTTP status was received.
        assertEquals(0, error[0].getErrorCode());
    }

    @Test
    public void secureRequestPresentsTheClientCertificateFromTheKeyStore() throws Exception {
        // Installed before the AndroidKeyStore provider is asked for below.
        AndroidKeyStoreStandIn.install();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder("client-key", KeyProperties.PURPOSE_SIGN)
                .setCertificateSubject(new X500Principal("CN=venue-client")).build());
        generator.generateKeyPair();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate("client-key");

        // A second server, built with the client's certificate; the per-test server is left
        // running.
        HttpsServer mutualServer = LocalHttpsServer.create(0, certificate);
        // Answers with the name of the peer principal from the TLS session, i.e. the certificate
        // the client presented.
        mutualServer.createContext("/", exchange -> LocalHttpsServer.send(exchange, 200,
                "{\"client\":\"" + ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName() + "\"}"));
        mutualServer.start();
        try {
            template.setRootUrl("https://localhost:" + mutualServer.getAddress().getPort());
            // The certificate spec names the alias generated above.
            BCRestResponse response = template.requestSecureSync(new BCRestRequest("wallet", BCRestRequestMethod.GET, null, null,
                    new BCRestRequestCertificateSpec("client-key", "client-key")));
            assertEquals("CN=venue-client", new JSONObject(response.getResponseBody()).getString("client"));

            try {
                // The same path without a certificate spec is expected to fail; the refusal
                // surfaces as an exception with code 0.
                template.requestSync(new BCRestRequest("wallet", BCRestRequestMethod.GET, null, null));
                fail("a request without the client certificate must be refused");
            } catch (BCRestHttpRequestException e) {
                assertEquals(0, e.getErrorCode());
            }
        } finally {
            // Stops the second server even when an assertion fails; @After only stops the first
            // one.
            mutualServer.stop(0);
        }
    }
}
