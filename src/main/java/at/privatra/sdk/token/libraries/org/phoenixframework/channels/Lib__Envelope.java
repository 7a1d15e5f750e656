/*
 * Carries one channel message in both directions: fromJson builds it from the text the socket
 * receives, and toJson turns it into the text the socket sends.
 */
package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Phoenix channel message: topic, event, payload and the reference of the push it answers.
 */
public class Lib__Envelope {
    private final String topic;
    private final String event;
    private final JSONObject payload;
    private final String ref;

    public Lib__Envelope(String topic, String event, JSONObject payload, String ref) {
        this.topic = topic;
        this.event = event;
        this.payload = payload;
        this.ref = ref;
    }

    /**
     * topic and event are required and throw JSONException when absent, a missing or non-object
     * payload becomes an empty object, and a missing or null ref becomes null.
     */
    static Lib__Envelope fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        JSONObject payload = json.optJSONObject("payload");
        return new Lib__Envelope(json.getString("topic"), json.getString("event"),
                payload == null ? new JSONObject() : payload, json.isNull("ref") ? null : json.getString("ref"));
    }

    String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("topic", topic);
        json.put("event", event);
        json.put("payload", payload);
        // org.json removes a key that is put with a null value, so a null ref is left out of the
        // text, and fromJson reads it back as null.
        json.put("ref", ref);
        return json.toString();
    }

    public String getTopic() {
        return topic;
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public String getRef() {
        return ref;
    }

    /**
     * The status of a reply ("ok", "error"), or null for other events.
     */
    String getReplyStatus() {
        return payload.optString("status", null);
    }
}
