package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * url stays null when the body is absent or the field is missing or JSON null. Only url is
 * exposed.
 */
class UrlResponse extends BCTokenJwt {

    private String url;

    protected UrlResponse(BCRestResponse response) throws JSONException {
        super(response);

        if (response.getResponseBody() != null) {
            JSONObject json = new JSONObject(response.getResponseBody());
            if (!json.isNull("url")) {
                this.url = json.getString("url");
            }
            if (!json.isNull("target")) {
                json.getString("target");
            }
        }
    }

    protected String getUrl() {
        return url;
    }
}
