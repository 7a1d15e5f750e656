/*
 * Holds a notification's id and timestamp: handleNotification fills them from a JSON object, and
 * getTopic, also used by toString, writes them back as a JSON string.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.BCDateTimeUtil;

import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class TimestampedIdEntry extends NotificationHandler {

    private String id;
    private Date timestamp;

    protected TimestampedIdEntry() {
    }

    protected TimestampedIdEntry(String id, Date timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    @Override
    void handleNotification(JSONObject json) throws JSONException {
        // Only keys present with non-null values overwrite a field, so a partial notification
        // keeps the earlier values.
        if (!json.isNull("id")) {
            this.id = json.getString("id");
        }
        if (!json.isNull("timestamp")) {
            this.timestamp = BCDateTimeUtil.dateFromString(json.getString("timestamp"), BCDateTimeUtil.DATE_FORMAT_SHORT_UTC);
        }
    }

    @Override
    public String toString() {
        return getTopic();
    }

    @Override
    String getTopic() {
        // The LinkedHashMap keeps id before timestamp in the output, and the timestamp is written
        // in the same DATE_FORMAT_SHORT_UTC format that handleNotification parses.
        LinkedHashMap<String, BCTokenJsonUtil.BCJsonEntry> json = new LinkedHashMap<>();

        BCTokenJsonUtil.BCJsonEntry id = new BCTokenJsonUtil.BCJsonEntry(this.id);
        json.put("id", id);

        BCTokenJsonUtil.BCJsonEntry timestamp = new BCTokenJsonUtil.BCJsonEntry(BCDateTimeUtil.dateToString(this.timestamp, BCDateTimeUtil.DATE_FORMAT_SHORT_UTC));
        json.put("timestamp", timestamp);

        return BCTokenJsonUtil.toJsonObject(json);
    }

}
