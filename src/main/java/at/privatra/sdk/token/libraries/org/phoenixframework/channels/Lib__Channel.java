/*
 * Channels are created by Lib__Socket.chan, and the socket routes each incoming envelope of this
 * topic to trigger. push builds a Lib__Push, which registers itself in pending under its ref
 * before it is sent, so replies are matched to pending pushes by ref and all other events go to
 * the callbacks bound through on.
 */
package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Phoenix channel on a topic: it joins with its payload, delivers the events of its topic to the
 * callbacks registered for them and pushes events to the server.
 */
public class Lib__Channel {
    private final Lib__Socket socket;
    private final String topic;
    private final JSONObject joinPayload;
    /**
     * Maps each event name to its callbacks in registration order, and is guarded by its own lock.
     */
    private final Map<String, List<Lib__IMessageCallback>> bindings = new HashMap<>();
    /**
     * Holds the pushes awaiting a reply, keyed by ref, and an entry leaves only when its reply
     * arrives.
     */
    private final Map<String, Lib__Push> pending = new HashMap<>();

    Lib__Channel(Lib__Socket socket, String topic, JSONObject joinPayload) {
        this.socket = socket;
        this.topic = topic;
        this.joinPayload = joinPayload;
    }

    Lib__Socket getSocket() {
        return socket;
    }

    String getTopic() {
        return topic;
    }

    public Lib__Channel on(String event, Lib__IMessageCallback callback) {
        synchronized (bindings) {
            if (!bindings.containsKey(event)) {
                bindings.put(event, new ArrayList<>());
            }
            // Callbacks accumulate, so binding the same callback twice makes it run twice per
            // event.
            bindings.get(event).add(callback);
        }
        return this;
    }

    public Lib__Push join() throws IOException {
        return push("phx_join", joinPayload);
    }

    public Lib__Push leave() throws IOException {
        return push("phx_leave", new JSONObject());
    }

    public Lib__Push push(String event, JSONObject payload) throws IOException {
        Lib__Push push = new Lib__Push(this, event, payload);
        push.send();
        return push;
    }

    void addPending(String ref, Lib__Push push) {
        synchronized (pending) {
            pending.put(ref, push);
        }
    }

    /**
     * A reply goes to the push it answers; any other event to the callbacks bound to it.
     */
    void trigger(Lib__Envelope envelope) {
        if ("phx_reply".equals(envelope.getEvent())) {
            Lib__Push push;
            synchronized (pending) {
                // Removing the entry means a second reply with the same ref finds nothing and is
                // dropped.
                push = pending.remove(envelope.getRef());
            }
            if (push != null) {
                push.onReply(envelope);
            }
            return;
        }
        List<Lib__IMessageCallback> callbacks;
        synchronized (bindings) {
            List<Lib__IMessageCallback> bound = bindings.get(envelope.getEvent());
            // Copying under the lock lets the callbacks run outside it, so a callback may call on
            // without changing the list being iterated.
            callbacks = bound == null ? new ArrayList<>() : new ArrayList<>(bound);
        }
        for (Lib__IMessageCallback callback : callbacks) {
            callback.onMessage(envelope);
        }
    }
}
