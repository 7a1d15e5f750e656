package at.privatra.sdk.token;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BCLoyaltyNotification contains information regarding notification and display rules for loyalty
 * transactions.
 */
public class BCLoyaltyNotification {

    /**
     * toJson writes the same key names as literals. Keep the two in step so a notification
     * survives a round trip.
     */
    protected static final String KEY_EXP_ENTRIES = "expires_after";

    protected static final String KEY_FETCHED_ENTRIES = "fetched";

    private String message;
    private String target;
    private String url;
    private String iconData;
    private String iconUrl;
    private String backgroundColor;
    private String fontColor;
    /**
     * Seconds since the epoch; 0 means no time limit. isExpired multiplies by 1000 to compare it
     * with milliseconds.
     */
    private long expiresAfterTimestamp;
    /**
     * 0 means no limit on the number of fetches.
     */
    private int expiresAfterEntries;
    private int fetchedEntries;

    /**
     * Leaves strings null and all counters and limits at 0, meaning never expired.
     */
    public BCLoyaltyNotification() {
    }

    /**
     * Color for message background
     *
     * @return a string color value or null
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Number of fetches.
     *
     * @return the number of fetches
     */
    protected int getFetchedEntries() {
        return fetchedEntries;
    }

    /**
     * Color for message text
     *
     * @return a string color value or null
     */
    public String getFontColor() {
        return fontColor;
    }

    /**
     * Notification icon data
     *
     * @return the icon data or null
     */
    public String getIconData() {
        return iconData;
    }

    /**
     * Notification icon URL
     *
     * @return the icon URL or null
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Message for display.
     *
     * @return the display message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Designator of the rendering mechanism.
     *
     * @return the target or null
     */
    public String getTarget() {
        return target;
    }

    /**
     * URL to display when user interacts with the message.
     *
     * @return the target URL or null
     */
    public String getUrl() {
        return url;
    }

    /**
     * Call once per fetch; the count is checked against expiresAfterEntries.
     */
    protected void incrementFechted() {
        fetchedEntries++;
    }

    /**
     * Check, if notification is expired (by timestamp and/or by entries count)
     *
     * @return true, if notification is expired, otherwise false.
     */
    protected boolean isExpired() {
        // Either limit alone is enough to expire. For example, a timestamp of 100 is compared as
        // 100000 ms.
        if (expiresAfterTimestamp > 0
                && System.currentTimeMillis() > (expiresAfterTimestamp * 1000)) {
            return true;
        }

        // With a limit of 3, fetch counts 0 to 2 are still valid and a count of 3 is expired.
        if (expiresAfterEntries > 0 && fetchedEntries >= expiresAfterEntries) {
            return true;
        }

        return false;
    }

    /**
     * Check, if url is set for opening of external browser.
     *
     * @return true if url is set for external browser, otherwise false.
     */
    public boolean isTargetBrowser() {
        // A null target gives false, because the call is made on the literal.
        return "browser".equalsIgnoreCase(target);
    }

    /**
     * Check, if url is set for opening in WebView.
     *
     * @return true if url is set for WebView, otherwise false.
     */
    public boolean isTargetWebView() {
        // An empty target counts as WebView. The JSON constructor yields "" when the key is
        // missing.
        return (target == null || target.isEmpty() || "webview".equalsIgnoreCase(target));
    }

    /**
     * Color for message background
     *
     * @param backgroundColor a string color value
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Number of fetches after which the notification expires
     *
     * @param expiresAfterEntries
     */
    public void setExpiresAfterEntries(int expiresAfterEntries) {
        this.expiresAfterEntries = expiresAfterEntries;
    }

    /**
     * Expiring timestamp for notification
     *
     * @param timestamp a timestamp value
     */
    public void setExpiresAfterTimestamp(long timestamp) {
        this.expiresAfterTimestamp = timestamp;
    }

    /**
     * Number of fetches
     *
     * @param fetchedEntries
     */
    public void setFetchedEntries(int fetchedEntries) {
        this.fetchedEntries = fetchedEntries;
    }

    /**
     * Color for message text
     *
     * @param fontColor a string color value
     */
    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Notification icon data
     *
     * @param iconData
     */
    public void setIconData(String iconData) {
        this.iconData = iconData;
    }

    /**
     * Notification icon URL
     *
     * @param iconUrl
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Message for display
     *
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Designator of the rendering mechanism
     *
     * @param target
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * URL to display when user interacts with the message
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Writes the keys the JSON constructor reads, including the fetch count. JSONObject.put with a
     * null value removes the key, and reading it back gives "" for strings.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", this.url);
        json.put("target", this.target);
        json.put("message", this.message);
        json.put("bg_color", this.backgroundColor);
        json.put("color", this.fontColor);
        json.put("icon_url", this.iconUrl);
        json.put("icon_data", this.iconData);
        json.put("expires_on", this.expiresAfterTimestamp);
        json.put("expires_after", this.expiresAfterEntries);
        json.put("fetched", this.fetchedEntries);

        return json;
    }

    /**
     * This constructor is protected.
     *
     * @param jsonNotification
     * @throws JSONException if there is a problem to parse the JSON notification
     */
    protected BCLoyaltyNotification(JSONObject jsonNotification) throws JSONException {
        // optString returns "" for a missing key and the text "null" for a JSON null, so these
        // fields are never null after parsing.
        this.url = jsonNotification.optString("url");
        this.target = jsonNotification.optString("target");
        this.message = jsonNotification.optString("message");
        this.backgroundColor = jsonNotification.optString("bg_color");
        this.fontColor = jsonNotification.optString("color");

        this.iconUrl = jsonNotification.optString("icon_url");
        // Maps both "" and the text "null" to real null, so callers can test for an icon with a
        // null check.
        if (this.iconUrl.equalsIgnoreCase("null") || iconUrl.length() == 0) {
            iconUrl = null;
        }

        this.iconData = jsonNotification.optString("icon_data");
        if (this.iconData.equalsIgnoreCase("null") || iconData.length() == 0) {
            iconData = null;
        }

        // A missing or non-numeric expires_on falls back to 0, meaning no time limit.
        try {
            this.expiresAfterTimestamp = jsonNotification.getLong("expires_on");
        } catch (JSONException exc) {
            this.expiresAfterTimestamp = 0;
        }

        try {
            this.expiresAfterEntries = jsonNotification.getInt(KEY_EXP_ENTRIES);
        } catch (JSONException exc) {
            this.expiresAfterEntries = 0;
        }
        // Unlike the expiry keys, fetched is required. If it is missing, the constructor throws
        // JSONException.
        this.fetchedEntries = jsonNotification.getInt(KEY_FETCHED_ENTRIES);
    }
}
