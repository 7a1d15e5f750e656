/*
 * Keeps the bluebuy flag, reading it from a notification JSON object and turning it back into JSON
 * text through BCTokenJsonUtil; toString returns that same text.
 */
package at.privatra.sdk.token;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BlueBuyStatus extends NotificationHandler {

    private boolean blueBuyEnabled;

    protected BlueBuyStatus(JSONObject data) throws JSONException {

        handleNotification(data);

    }

    @Override
    void handleNotification(JSONObject data) throws JSONException {

        // A missing or JSON-null bluebuy entry keeps the previous value, which is false for a new
        // object.
        if(data != null && !data.isNull("bluebuy")) blueBuyEnabled = data.getBoolean("bluebuy");
    }

    protected boolean isBlueBuyEnabled() {

        return blueBuyEnabled;
    }

    @Override
    public String toString() {

        return getTopic();
    }

    @Override
    String getTopic() {
        LinkedHashMap<String, BCTokenJsonUtil.BCJsonEntry> values = new LinkedHashMap<>();

        values.put("bluebuy", new BCTokenJsonUtil.BCJsonEntry(blueBuyEnabled + ""));

        return BCTokenJsonUtil.toJsonObject(values);

    }
}
