/*
 * Reads the card request token from a REST response body parsed as JSON; the getter returns it, or
 * null when the response, its body or the token is absent.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data transfer object holding the card request token of a response.
 */
public class BCTokenDtoCardRequestToken {

    protected String mCardRequestToken;

    protected BCTokenDtoCardRequestToken(BCRestResponse response) throws JSONException {

        if (response != null && response.getResponseBody() != null) {

            // A body that is not valid JSON makes this throw JSONException out of the constructor.
            JSONObject json = new JSONObject(response.getResponseBody());

            if (!json.isNull("card_request_token")) {
                mCardRequestToken = json.getString("card_request_token");
            }
        }
    }

    public String getCardRequestToken() {
        return mCardRequestToken;
    }
}
