/*
 * Holds the reply to finalize_payment and finalize_purchase_products: session UUID and a payload
 * string, each null when its key is missing or null.
 */
package at.privatra.sdk.bluetooth;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentResponse extends BaseResponse {

    private String sessionUuid;
    private String payload;

    protected PaymentResponse(JSONObject responseObject) throws JSONException {
        super(responseObject);
        if (!responseObject.isNull("session_uuid")) {
            sessionUuid = responseObject.getString("session_uuid");
        }
        if (!responseObject.isNull("payload")) {
            payload = responseObject.getString("payload");
        }
    }

    protected String getPayload() {
        return payload;
    }

    protected String getSessionUuid() {
        return sessionUuid;
    }

}
