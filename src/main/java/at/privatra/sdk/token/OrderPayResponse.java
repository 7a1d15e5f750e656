/*
 * Reads the reference and security code of a paid order from the response body.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a paid order: its reference and security code, each null when absent.
 */
class OrderPayResponse extends BCTokenJwt {

    private String reference;
    private String cvv;

    protected OrderPayResponse(BCRestResponse response) throws JSONException {
        super(response);

        // A null body leaves both fields null, while a body that is not a JSON object throws
        // JSONException out of the constructor.
        if (response.getResponseBody() != null) {
            JSONObject json = new JSONObject(response.getResponseBody());
            // isNull is true for a missing key as well as for a JSON null, so both cases leave the
            // field null.
            if (!json.isNull("reference")) {
                reference = json.getString("reference");
            }
            if (!json.isNull("cvv")) {
                cvv = json.getString("cvv");
            }
        }
    }

    protected String getReference() {
        return reference;
    }

    protected String getCvv() {
        return cvv;
    }
}
