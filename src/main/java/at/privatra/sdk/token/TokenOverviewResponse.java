/*
 * Parses a token overview REST response: after the BCTokenJwt superclass has processed it, the
 * JSON body yields the offline barcodes, the unread message count, the current shortcode and
 * barcode, and a webview URL, each exposed by a getter.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

class TokenOverviewResponse extends BCTokenJwt {

    private LinkedList<BCTokenOfflineBarcode> offlineTokens;
    private int unreadMessages;
    private String shortcode;
    private String barcode;
    private String webviewUrl;

    protected TokenOverviewResponse(BCRestResponse response) throws JSONException, TokenSdkException {
        super(response);

        if (response.getResponseBody() != null) {
            JSONObject json = new JSONObject(response.getResponseBody());

            // The offline array is turned back into a string and parsed as a list of
            // BCTokenOfflineBarcode; a failure there throws TokenSdkException out of the
            // constructor. Without the key the list stays null, not empty.
            if (!json.isNull("offline")) {
                offlineTokens = new LinkedList<>();
                offlineTokens.addAll(BCTokenJsonUtil.parseJsonArray(BCTokenOfflineBarcode.class, json.getJSONArray("offline").toString()));
            }
            // A missing or null unread_messages leaves the count at 0.
            if (!json.isNull("unread_messages")) {
                unreadMessages = json.getInt("unread_messages");
            }
            // shortcode and barcode sit inside the nested current object, not at the top level.
            if (!json.isNull("current")) {
                JSONObject currentJson = json.getJSONObject("current");
                if (!currentJson.isNull("shortcode")) {
                    shortcode = currentJson.getString("shortcode");
                }
                if (!currentJson.isNull("barcode")) {
                    barcode = currentJson.getString("barcode");
                }
            }
            if (!json.isNull("webview_url")) {
                webviewUrl = json.getString("webview_url");
            }
        }
    }

    protected String getBarcode() {
        return this.barcode;
    }

    protected LinkedList<BCTokenOfflineBarcode> getOfflineTokens() {
        return offlineTokens;
    }

    protected String getWebviewUrl() {
        return webviewUrl;
    }

    protected String getShortcode() {
        return shortcode;
    }

    protected int getUnreadMessages() {
        return unreadMessages;
    }

}
