/*
 * Holds a bank's display data for a token: it is filled from a JSON object and written back as
 * JSON under the same keys. The constructor and later calls to handleNotification copy each
 * present, non-null key into its field, so a second call merges an update and leaves the other
 * fields unchanged. getTopic builds the JSON text from all seven fields in a fixed order, and
 * toString returns the same text. bic and blz have no getters here, so they are reachable only
 * through that JSON text.
 */
package at.privatra.sdk.token;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BCTokenBank extends NotificationHandler {

    private String country;
    private String name;
    private String bic;
    private String blz;
    private String logoUrl;
    private String logoHeaderUrl;
    private String backgroundColor;

    /**
     * A null object leaves every field null, because handleNotification skips null input.
     */
    protected BCTokenBank (JSONObject i_JsonObj) throws JSONException {
        handleNotification(i_JsonObj);
    }

    @Override
    void handleNotification (JSONObject i_JsonObj) throws JSONException {
        if (i_JsonObj != null) {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // keeps the current value.
            if (!i_JsonObj.isNull("country")) {
                this.country = i_JsonObj.getString("country");
            }

            if (!i_JsonObj.isNull("name")) {
                this.name = i_JsonObj.getString("name");
            }

            if (!i_JsonObj.isNull("bic")) {
                this.bic = i_JsonObj.getString("bic");
            }

            if (!i_JsonObj.isNull("blz")) {
                this.blz = i_JsonObj.getString("blz");
            }

            if (!i_JsonObj.isNull("logo_url")) {
                this.logoUrl = i_JsonObj.getString("logo_url");
            }

            if (!i_JsonObj.isNull("logo_header_url")) {
                this.logoHeaderUrl = i_JsonObj.getString("logo_header_url");
            }

            if (!i_JsonObj.isNull("background_color")) {
                this.backgroundColor = i_JsonObj.getString("background_color");
            }
        }
    }

    protected String getBackgroundColor () {
        return this.backgroundColor;
    }

    protected String getCountry () {
        return this.country;
    }

    protected String getLogoHeaderUrl () {
        return this.logoHeaderUrl;
    }

    protected String getLogoUrl () {
        return this.logoUrl;
    }

    protected String getName () {
        return this.name;
    }

    @Override
    public String toString () {
        return getTopic();
    }

    @Override
    String getTopic () {
        // The insertion order of the LinkedHashMap fixes the key order in the output. Null fields
        // are still added as entries.
        LinkedHashMap<String, BCTokenJsonUtil.BCJsonEntry> jsonData = new LinkedHashMap<>();
        jsonData.put("country", new BCTokenJsonUtil.BCJsonEntry(this.country));
        jsonData.put("name", new BCTokenJsonUtil.BCJsonEntry(this.name));
        jsonData.put("bic", new BCTokenJsonUtil.BCJsonEntry(this.bic));
        jsonData.put("blz", new BCTokenJsonUtil.BCJsonEntry(this.blz));
        jsonData.put("logo_url", new BCTokenJsonUtil.BCJsonEntry(this.logoUrl));
        jsonData.put("logo_header_url", new BCTokenJsonUtil.BCJsonEntry(this.logoHeaderUrl));
        jsonData.put("background_color", new BCTokenJsonUtil.BCJsonEntry(this.backgroundColor));

        return BCTokenJsonUtil.toJsonObject(jsonData);
    }
}
