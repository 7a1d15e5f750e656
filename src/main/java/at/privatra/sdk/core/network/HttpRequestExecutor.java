/*
 * Performs HTTPS calls by submitting each one to a shared cached thread pool and blocking the
 * caller on the resulting Future for up to four minutes. The request method's ordinal decides how
 * parameters travel: in a query string, in a JSON body or in a form-encoded body. Headers and an
 * optional custom SSL socket factory are applied in every branch. Each pending Future is stored in
 * a static map under the request's relative URL, so cancelRequest can interrupt it from another
 * thread, and the entry is removed once the response arrives. Responses carry the status, message,
 * headers and body text.
 */
package at.privatra.sdk.core.network;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

class HttpRequestExecutor {

    /**
     * One BCRestSSLSocketFactory per executor; it is asked for a factory that matches each secure
     * request's certificate spec.
     */
    private BCRestSSLSocketFactory sslSocketFactory;

    /**
     * Static and synchronized because submitRequest and cancelRequest can run on different
     * threads. It is keyed by relative URL, so a second request to the same URL replaces the first
     * request's entry.
     */
    private static Map<String, Future<BCRestResponse>> pendingRequests = Collections.synchronizedMap(new HashMap<String, Future<BCRestResponse>>());

    /**
     * The cached pool creates threads on demand and reuses idle ones, so a fixed pool size does
     * not limit concurrent requests.
     */
    private final static ExecutorService executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());

    protected HttpRequestExecutor() {
        sslSocketFactory = new BCRestSSLSocketFactory();
    }

    protected BCRestResponse submitRequest(final BCRestRequest request, final String rootUrl, final boolean secure) throws BCRestHttpRequestException {

        final Future<BCRestResponse> futureResponse = executor.submit(new Callable<BCRestResponse>() {
            @Override
            public BCRestResponse call() throws Exception {
                BCRestResponse response = null;
                HttpsURLConnection connection = null;
                try {
                    URL url = new URL(rootUrl + "/" + request.getUrl());
                    // Used only in the debug log line. The default reads as an empty JSON object
                    // when there are no params.
                    String data = "{}";
                    if (request.getParams() != null) {
                        data = request.getParams().toString();
                    }
                    switch (request.getMethod().ordinal()) {
                        case 0:
                            // parameters go into the query string
                            if (request.getParams() != null) {
                                // The URL is rebuilt with the encoded params, so the log line
                                // below shows the full query string.
                                url = new URL(url + "?" + buildQuery(request.getParams()));
                            }
                            connection = (HttpsURLConnection) url.openConnection();
                            if (request.getHeaders() != null) {
                                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                                }
                            }
                            if (secure) {
                                connection.setSSLSocketFactory(sslSocketFactory.getSSLSocketFactory(request.getCertificateSpec()));
                            }
                            connection.setRequestProperty("Accept-Charset", "UTF-8");
                            connection.setRequestMethod(request.getMethod().getValue());
                            break;
                        case 1:
                        case 2:
                            // parameters are sent as a JSON body
                            connection = (HttpsURLConnection) url.openConnection();
                            if (request.getHeaders() != null) {
                                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                                }
                            }
                            if (secure) {
                                connection.setSSLSocketFactory(sslSocketFactory.getSSLSocketFactory(request.getCertificateSpec()));
                            }
                            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                            connection.setRequestMethod(request.getMethod().getValue());
                            connection.setDoInput(true);
                            connection.setDoOutput(true);
                            if (request.getParams() != null) {
                                // getOutputStream opens the connection, so every request property
                                // must be set before this point.
                                JSONObject jsonParams = new JSONObject(request.getParams());
                                OutputStream os = connection.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(os, "UTF-8"));
                                writer.write(jsonParams.toString());
                                writer.flush();
                                writer.close();
                                os.close();
                            }
                            break;
                        case 3:
                            // parameters are sent as a form-encoded body
                            connection = (HttpsURLConnection) url.openConnection();
                            if (request.getHeaders() != null) {
                                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                                }
                            }
                            if (secure) {
                                connection.setSSLSocketFactory(sslSocketFactory.getSSLSocketFactory(request.getCertificateSpec()));
                            }
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            connection.setRequestMethod(request.getMethod().getValue());
                            connection.setDoOutput(true);
                            if (request.getParams() != null) {
                                OutputStream os = connection.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(os, "UTF-8"));
                                // Uses the same key=value&... encoding as the query string, but
                                // writes it as the body.
                                writer.write(buildQuery(request.getParams()));
                                writer.flush();
                                writer.close();
                                os.close();
                            }
                            break;
                    }
                    NetworkLogger.debug("BCRestHttpRequestUtil", "API Request to "
                            + request.getMethod() + " " + url.toString() + " with data " + data);
                    if (request.getHeaders() != null) {
                        NetworkLogger.debug("BCRestHttpRequestUtil", "and header: " + request.getHeaders().toString());
                    }
                    // For the body methods, getOutputStream has already opened the connection, and
                    // connect then does nothing.
                    connection.connect();
                    response = new BCRestResponse(connection.getResponseCode(), connection.getResponseMessage());

                    NetworkLogger.debug("BCRestHttpRequestUtil", "API Response with code: " + connection.getResponseCode());
                    if (connection.getHeaderFields() != null) {
                        NetworkLogger.debug("BCRestHttpRequestUtil", "and header: " + connection.getHeaderFields().toString());
                    }
                    response.setResponseHeader(connection.getHeaderFields());
                    InputStream inputStream = null;
                    // Only 200 and 201 read getInputStream, which throws for error statuses. Every
                    // other code, including 204, reads getErrorStream. That may return null, and
                    // the body then stays unset.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                            || connection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                        inputStream = connection.getInputStream();
                    } else {
                        inputStream = connection.getErrorStream();
                    }
                    if (inputStream != null) {
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
                        String inputLine = "";
                        String line = null;
                        // Lines are joined without separators, so a body "a\nb" is stored as "ab".
                        while ((line = buffer.readLine()) != null) {
                            inputLine += line;
                        }
                        response.setResponseBody(inputLine);
                        NetworkLogger.debug("BCRestHttpRequestUtil", "API Response with data: " + inputLine);
                    }
                } catch (Exception e) {
                    // Any failure, including one while writing the body, becomes a
                    // BCRestHttpRequestException that carries the status. For example, code 404
                    // gives the message "404 Not Found". If reading the status itself throws
                    // IOException, the original message is used instead.
                    NetworkLogger.error("BCRestHttpRequestUtil", "makeHttpURLENCODEDRequest failed");
                    try {
                        throw new BCRestHttpRequestException(connection.getResponseCode(), connection.getResponseCode() + " " + connection.getResponseMessage());
                    } catch (IOException e1) {
                        throw new BCRestHttpRequestException(e.getMessage());
                    }
                } finally {
                    // Runs on both success and failure, after the body has been read in full.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return response;
            }
        });
        // Registered after submission, so cancelRequest can find it while the caller waits below.
        pendingRequests.put(request.getUrl(), futureResponse);
        BCRestResponse response = null;
        try {
            // Exceptions thrown inside call arrive wrapped in ExecutionException, and getCause
            // unwraps the BCRestHttpRequestException built above.
            response = futureResponse.get(240000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw (BCRestHttpRequestException)e.getCause();
        }
        pendingRequests.remove(request.getUrl());
        return response;
    }

    /**
     * Removing the entry first makes a later cancel for the same URL a no-op. cancel(true)
     * interrupts the worker thread and makes the waiting get fail.
     */
    protected void cancelRequest(BCRestRequest request) {
        String url = request.getUrl();
        Future<BCRestResponse> future = pendingRequests.remove(url);
        if (future != null) {
            future.cancel(true);
            NetworkLogger.debug("BCRestHttpRequestUtil", "request canceled: " + url);
        }
    }

    /**
     * Builds key=value pairs joined by &, URL-encoding keys and values as UTF-8. For example, {a:
     * "x y", b: null} gives a=x+y&b=. A null value becomes an empty value, and an empty map gives
     * an empty string.
     */
    private String buildQuery(LinkedHashMap<String, Object> postDataParams) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Object> entry : postDataParams.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            if (entry.getValue() == null) {
                result.append("");
            } else {
                result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
        }
        return result.toString();
    }
}
