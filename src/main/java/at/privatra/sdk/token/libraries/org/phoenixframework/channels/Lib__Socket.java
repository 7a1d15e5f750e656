/*
 * Callers register their callbacks and channels and then call connect, which opens the websocket
 * asynchronously. The listener sets the connected flag, flushes the messages that push buffered,
 * starts the heartbeat and routes each parsed envelope to every channel with its topic. Every
 * channel takes its refs from one counter, and closed stops the heartbeat on close, failure or
 * disconnect.
 */
package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

import at.privatra.sdk.core.network.BCRestRequestCertificateSpec;
import at.privatra.sdk.core.network.BCRestSSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A Phoenix channels socket (protocol version 1: JSON objects with topic, event, payload and ref)
 * over an okhttp websocket that presents the client certificate of the given spec. Messages pushed
 * before the socket opens are sent once it is open; a heartbeat keeps the connection alive.
 */
public class Lib__Socket {
    /**
     * The first heartbeat goes out one interval after opening, and then one every 7000 ms.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 7000;

    private final String url;
    private final BCRestRequestCertificateSpec certificateSpec;
    private final List<Lib__Channel> channels = new ArrayList<>();
    /**
     * Holds serialized messages waiting for the socket to open, and it survives a close, so
     * messages pushed while disconnected go out on the next open.
     */
    private final List<String> sendBuffer = new ArrayList<>();
    private final List<Lib__IErrorCallback> errorCallbacks = new ArrayList<>();
    private final List<Lib__ISocketOpenCallback> openCallbacks = new ArrayList<>();
    /**
     * Starts at 0, so the first ref is "1", and since every channel and the heartbeat share it,
     * refs are unique per socket.
     */
    private final AtomicInteger refCounter = new AtomicInteger();
    private boolean reconnectOnFailure = true;
    private WebSocket webSocket;
    private Timer heartbeatTimer;
    /**
     * Volatile because the listener thread writes it while callers' threads read it in push and
     * isConnected.
     */
    private volatile boolean connected;

    public Lib__Socket(String url, BCRestRequestCertificateSpec certificateSpec) {
        this.url = url;
        this.certificateSpec = certificateSpec;
    }

    /**
     * This client never reconnects by itself; the flag is kept for the caller's choice.
     */
    public void reconectOnFailure(boolean reconnectOnFailure) {
        this.reconnectOnFailure = reconnectOnFailure;
    }

    public void onError(Lib__IErrorCallback callback) {
        errorCallbacks.add(callback);
    }

    public void onOpen(Lib__ISocketOpenCallback callback) {
        openCallbacks.add(callback);
    }

    public void connect() throws IOException {
        OkHttpClient client;
        try {
            // Any failure building the certificate-backed TLS setup is wrapped as an IOException
            // before a connection is attempted.
            BCRestSSLSocketFactory factory = new BCRestSSLSocketFactory();
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(factory.getSSLSocketFactory(certificateSpec), factory.getTrustManager())
                    .build();
        } catch (Exception e) {
            throw new IOException("Could not set up the client certificate", e);
        }
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                // Set before the flush, so pushes from this point on go straight to the socket
                // instead of into the buffer.
                connected = true;
                startHeartbeat();
                List<String> buffered;
                synchronized (sendBuffer) {
                    buffered = new ArrayList<>(sendBuffer);
                    sendBuffer.clear();
                }
                // Buffered messages are sent in the order they were pushed, before the open
                // callbacks run.
                for (String text : buffered) {
                    socket.send(text);
                }
                for (Lib__ISocketOpenCallback callback : openCallbacks) {
                    callback.onOpen();
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                try {
                    Lib__Envelope envelope = Lib__Envelope.fromJson(text);
                    List<Lib__Channel> current;
                    synchronized (channels) {
                        current = new ArrayList<>(channels);
                    }
                    for (Lib__Channel channel : current) {
                        // Every channel with a matching topic gets the envelope, so two channels
                        // on one topic both see its events.
                        if (channel.getTopic().equals(envelope.getTopic())) {
                            channel.trigger(envelope);
                        }
                    }
                } catch (JSONException e) {
                    // A message that is not a JSON object with a topic and an event is reported to
                    // the error callbacks and dropped.
                    triggerError("Invalid message: " + e.getMessage());
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the server's close with the same code so that the closing handshake
                // completes.
                socket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                closed();
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                closed();
                triggerError(t.getMessage());
            }
        });
    }

    public Lib__Channel chan(String topic, JSONObject payload) {
        Lib__Channel channel = new Lib__Channel(this, topic, payload);
        synchronized (channels) {
            channels.add(channel);
        }
        return channel;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Incoming messages then match no channel and are dropped, including replies to pushes that
     * are still pending.
     */
    public void removeAllChannels() {
        synchronized (channels) {
            channels.clear();
        }
    }

    /**
     * Marks the socket closed at once instead of waiting for onClosed, and calling closed twice
     * does no harm because it only clears state.
     */
    public void disconnect() throws IOException {
        if (webSocket != null) {
            webSocket.close(1000, "disconnect");
        }
        closed();
    }

    String makeRef() {
        return String.valueOf(refCounter.incrementAndGet());
    }

    void push(Lib__Envelope envelope) throws IOException {
        String text;
        try {
            text = envelope.toJson();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Checking connected under the buffer's lock means a message is buffered only before
        // onOpen drains the buffer, and is sent with that flush.
        synchronized (sendBuffer) {
            if (!connected) {
                sendBuffer.add(text);
                return;
            }
        }
        webSocket.send(text);
    }

    private void startHeartbeat() {
        heartbeatTimer = new Timer("phoenix heartbeat", true);
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The heartbeat goes through push like any other message, but its ref is never
                    // registered as pending, so no Lib__Push receives its reply.
                    push(new Lib__Envelope("phoenix", "heartbeat", new JSONObject(), makeRef()));
                } catch (IOException e) {
                    triggerError(e.getMessage());
                }
            }
        }, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS);
    }

    private void closed() {
        connected = false;
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * Runs every error callback on the calling thread, in registration order.
     */
    private void triggerError(String reason) {
        for (Lib__IErrorCallback callback : errorCallbacks) {
            callback.onError(reason);
        }
    }
}
