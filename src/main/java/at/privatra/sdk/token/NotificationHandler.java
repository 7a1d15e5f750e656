package at.privatra.sdk.token;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal notification handler have to be implemented.
 */
abstract class NotificationHandler {

    abstract String getTopic();

    /**
     * Implementations parse the notification and may fail with either exception.
     */
    abstract void handleNotification(JSONObject data) throws JSONException, TokenSdkException;
}
