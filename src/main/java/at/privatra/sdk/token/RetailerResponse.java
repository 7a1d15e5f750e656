/*
 * Reads a retailer's background_color, logo_url and display_name from a REST response's JSON body,
 * after the BCTokenJwt superclass has processed the response, and combines them into a BCRetailer.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

class RetailerResponse extends BCTokenJwt {

    private String backgroundColor;
    private String logoUrl;
    private String displayName;

    protected RetailerResponse(BCRestResponse response) throws JSONException {
        super(response);

        // A null body, or a missing or null key, leaves the matching field null.
        if (response.getResponseBody() != null) {
            JSONObject json = new JSONObject(response.getResponseBody());
            if (!json.isNull("background_color")) {
                backgroundColor = json.getString("background_color");
            }
            if (!json.isNull("logo_url")) {
                logoUrl = json.getString("logo_url");
            }
            if (!json.isNull("display_name")) {
                displayName = json.getString("display_name");
            }
        }
    }

    /**
     * Builds a new BCRetailer on each call from the stored fields.
     */
    protected BCRetailer getRetailer() {
        return new BCRetailer(backgroundColor, logoUrl, displayName);
    }

}
