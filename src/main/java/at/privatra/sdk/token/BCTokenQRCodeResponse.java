/*
 * Turns a REST response body into a QR-code outcome: the JSON "action" is matched to a
 * QRCodeAction, and only the fields that belong to that action are read. ERROR and SUCCESS fill
 * title, message and error code; WEBVIEW and WEBVIEW_INTERNAL fill the web view URL; SILENT, an
 * unknown action or a missing body leave those fields null.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BCTokenQRCodeResponse {
    public enum QRCodeAction {
        SILENT("silent"),
        WEBVIEW("webview"),
        WEBVIEW_INTERNAL("new_webview"),
        SUCCESS("success"),
        ERROR("error");
        private String wireValue;

        QRCodeAction(String value) {
            this.wireValue = value;
        }

        /**
         * Matches case-insensitively against the wire values, so "WebView" gives WEBVIEW and
         * "new_webview" gives WEBVIEW_INTERNAL; an unknown string returns null instead of
         * throwing.
         */
        protected static QRCodeAction getValue(String action){
            for (QRCodeAction value: values()) {
                if (value.wireValue.compareToIgnoreCase(action) == 0) {
                    return value;
                }
            }
            return null;
        }
    }

    private QRCodeAction action;
    private String title;
    private String message;
    private String errorCode;
    private String webViewUrl;

    /**
     * A null response or body returns early with every field null, while a body that is not a JSON
     * object throws JSONException to the caller. isNull is true both for an absent key and for an
     * explicit JSON null, so either leaves the field unset.
     */
    protected BCTokenQRCodeResponse(BCRestResponse restResponse) throws JSONException {
        if (restResponse == null || restResponse.getResponseBody() == null) {
            return;
        }

        JSONObject rootJson = new JSONObject(restResponse.getResponseBody());
        if (!rootJson.isNull("action")) {
            this.action = QRCodeAction.getValue(rootJson.getString("action"));
        }

        // A null action, from a missing key or an unknown value, skips all field parsing.
        if (action != null) {
            switch (action) {
                case ERROR:
                case SUCCESS:
                    if (!rootJson.isNull("title")) {
                        this.title = rootJson.getString("title");
                    }
                    if (!rootJson.isNull("message")) {
                        this.message = rootJson.getString("message");
                    }
                    if (!rootJson.isNull("error_code")) {
                        this.errorCode = rootJson.getString("error_code");
                    }
                    break;
                case WEBVIEW:
                case WEBVIEW_INTERNAL:
                    if (!rootJson.isNull("webview_url")) {
                        this.webViewUrl = rootJson.getString("webview_url");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public QRCodeAction getAction() {
        return action;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }
}
