/*
 * Reads the loyalty claim token from a REST response body parsed as JSON; the getter returns it,
 * or null when the response, its body or the token is absent.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data transfer object holding the loyalty claim token of a response.
 */
public class BCTokenDtoLoyaltyClaimToken {

    protected String mLoyaltyClaimToken;

    protected BCTokenDtoLoyaltyClaimToken(BCRestResponse response) throws JSONException {

        if (response != null && response.getResponseBody() != null) {

            JSONObject json = new JSONObject(response.getResponseBody());

            // isNull is true for a missing key and for an explicit JSON null alike, so both leave
            // the token null.
            if (!json.isNull("claim_token")) {
                mLoyaltyClaimToken = json.getString("claim_token");
            }
        }
    }

    public String getLoyaltyClaimToken() {
        return mLoyaltyClaimToken;
    }
}
