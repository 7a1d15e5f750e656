/*
 * Holds the end_session reply: the common fields plus a Base64 payload string, which stays null
 * when absent.
 */
package at.privatra.sdk.bluetooth;

import org.json.JSONException;
import org.json.JSONObject;

class EndSessionResponse extends BaseResponse {

    private String payload;

    protected EndSessionResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        if (!jsonObject.isNull("payload")) {
            payload = jsonObject.getString("payload");
        }
    }

    public String getPayload() {
        return payload;
    }
}
