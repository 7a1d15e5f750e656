/*
 * Lib__Channel.push creates and sends it, receive then adds callbacks for each reply status, and
 * the channel calls onReply when a phx_reply with this push's ref arrives.
 */
package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message pushed on a channel; the callbacks registered for a status run when the server's reply
 * carries that status.
 */
public class Lib__Push {
    private final Lib__Channel channel;
    private final String event;
    private final org.json.JSONObject payload;
    private final Map<String, List<Lib__IMessageCallback>> receivers = new HashMap<>();
    /**
     * Set by send from the socket's counter, and null until then.
     */
    private String ref;

    Lib__Push(Lib__Channel channel, String event, org.json.JSONObject payload) {
        this.channel = channel;
        this.event = event;
        this.payload = payload;
    }

    /**
     * Returns this so calls can chain, and one status may carry several callbacks.
     */
    public Lib__Push receive(String status, Lib__IMessageCallback callback) {
        synchronized (receivers) {
            if (!receivers.containsKey(status)) {
                receivers.put(status, new ArrayList<>());
            }
            receivers.get(status).add(callback);
        }
        return this;
    }

    void send() throws IOException {
        ref = channel.getSocket().makeRef();
        // Registered before the socket sends, so a reply that comes back at once already finds
        // this push.
        channel.addPending(ref, this);
        channel.getSocket().push(new Lib__Envelope(channel.getTopic(), event, payload, ref));
    }

    void onReply(Lib__Envelope envelope) {
        List<Lib__IMessageCallback> callbacks;
        synchronized (receivers) {
            // A status with no callbacks, including a missing status, runs nothing, and copying
            // the list lets the callbacks run outside the lock.
            callbacks = receivers.get(envelope.getReplyStatus());
            callbacks = callbacks == null ? new ArrayList<>() : new ArrayList<>(callbacks);
        }
        for (Lib__IMessageCallback callback : callbacks) {
            callback.onMessage(envelope);
        }
    }
}
