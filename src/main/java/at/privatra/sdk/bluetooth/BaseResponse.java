/*
 * Parses the status, error code and message that every backend JSON response may carry, for
 * subclasses that read their own extra fields. A key that is missing or JSON null leaves its field
 * at the default: null for the strings, 0 for the error code.
 */
package at.privatra.sdk.bluetooth;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseResponse {

    private String status;
    private int errorCode;
    private String message;

    protected BaseResponse(JSONObject responseObject) throws JSONException {
        if (!responseObject.isNull("status")) {
            status = responseObject.getString("status");
        }
        if (!responseObject.isNull("error_code")) {
            errorCode = responseObject.getInt("error_code");
        }
        if (!responseObject.isNull("msg")) {
            message = responseObject.getString("msg");
        }
    }

    protected int getErrorCode() {
        return errorCode;
    }

    protected String getMessage() {
        return message;
    }

    protected String getStatus() {
        return status;
    }

}
