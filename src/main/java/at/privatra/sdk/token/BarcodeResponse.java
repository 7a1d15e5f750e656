/*
 * Reads the barcode and code strings from a REST response's JSON body, after the BCTokenJwt
 * superclass has processed the same response.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

class BarcodeResponse extends BCTokenJwt {

    private String barcode;
    private String code;

    protected BarcodeResponse(BCRestResponse response) throws JSONException {
        super(response);

        // A null body, or a missing or null key, leaves that field null.
        if (response.getResponseBody() != null) {
            JSONObject json = new JSONObject(response.getResponseBody());
            if (!json.isNull("barcode")) {
                barcode = json.getString("barcode");
            }
            if (!json.isNull("code")) {
                code = json.getString("code");
            }
        }
    }

    protected String getBarcode() {
        return barcode;
    }

    protected String getCode() {
        return code;
    }

}
