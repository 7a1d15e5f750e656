/*
 * Holds one offline barcode and the time until which it is valid. The object is created empty and
 * filled by handleNotification, and getTopic writes it back as JSON using the same short UTC date
 * format that is used for parsing, so the date round-trips.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.BCDateTimeUtil;

import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BCTokenOfflineBarcode extends NotificationHandler {

    private String barcode;
    private Date   validUntil;

    protected BCTokenOfflineBarcode () {
    }

    @Override
    void handleNotification (JSONObject i_JsonObj) throws JSONException {
        // Unlike the other handlers, this one has no null check: the object must not be null.
        if (!i_JsonObj.isNull("barcode")) {
            this.barcode = i_JsonObj.getString("barcode");
        }

        if (!i_JsonObj.isNull("valid_until")) {
            // The text is parsed with DATE_FORMAT_SHORT_UTC, the same format getTopic uses for
            // output.
            this.validUntil = BCDateTimeUtil.dateFromString(i_JsonObj.getString("valid_until"), BCDateTimeUtil.DATE_FORMAT_SHORT_UTC);
        }
    }

    protected String getBarcode () {
        return this.barcode;
    }

    protected Date getValidUntil () {
        return this.validUntil;
    }

    @Override
    public String toString () {
        return getTopic();
    }

    @Override
    String getTopic () {
        LinkedHashMap<String, BCTokenJsonUtil.BCJsonEntry> jsonData = new LinkedHashMap<>();
        jsonData.put("barcode", new BCTokenJsonUtil.BCJsonEntry(this.barcode));
        // A null validUntil is passed straight to dateToString.
        jsonData.put("valid_until", new BCTokenJsonUtil.BCJsonEntry(BCDateTimeUtil.dateToString(validUntil, BCDateTimeUtil.DATE_FORMAT_SHORT_UTC)));

        return BCTokenJsonUtil.toJsonObject(jsonData);
    }
}
