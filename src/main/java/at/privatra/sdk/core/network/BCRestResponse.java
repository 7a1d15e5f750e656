/*
 * Holds the outcome of one HTTP call: status code, status message, body and headers. Body and
 * headers can be set after construction.
 */
package at.privatra.sdk.core.network;

import java.util.List;
import java.util.Map;

public class BCRestResponse {
    private int responseCode;
    private String responseMessage;
    private String responseBody;
    private Map<String, List<String>> responseHeader;

    /**
     * Body and headers stay null with this constructor until the setters are called.
     */
    public BCRestResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public BCRestResponse(int responseCode, String responseMessage, String responseBody, Map<String, List<String>> responseHeader) {
        this(responseCode, responseMessage);

        this.responseBody = responseBody;
        this.responseHeader = responseHeader;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, List<String>> getResponseHeader() {
        return responseHeader;
    }

    public List<String> getResponseHeaderEntry(String key) {
        // Returns null both when there are no headers and when the key is absent; the lookup is an
        // exact map key match.
        return responseHeader != null && responseHeader.containsKey(key) ? responseHeader.get(key) : null;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseHeader(Map<String, List<String>> responseHeader) {
        this.responseHeader = responseHeader;
    }
}
