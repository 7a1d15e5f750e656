/*
 * Reads the optional "reference" and "id" strings from a REST response body, after the whole
 * response has been passed to the base class. Either field stays null when its key is absent or
 * JSON null, or when the body itself is null.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

class ReferenceResponse extends BCTokenJwt {

    //properties
    private String reference;
    private String id;


    protected ReferenceResponse(BCRestResponse response) throws JSONException {
        super(response);

        //read response
        JSONObject responseData;
        if (response.getResponseBody() != null) {
            // A body that is not a JSON object throws JSONException out of the constructor.
            responseData = new JSONObject(response.getResponseBody());

            //read reference
            if (!responseData.isNull("reference")) {
                reference = responseData.getString("reference");
            }

            //read id
            if (!responseData.isNull("id")) {
                id = responseData.getString("id");
            }
        }
    }

    public String getId() {
        return id;
    }

    protected String getReference() {
        return reference;
    }
}
