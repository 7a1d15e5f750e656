/*
 * Takes the JWT from a REST response. The X-JWT response header is preferred, and the body's jwt
 * key is used only when that header is missing. A null response, or one with neither source,
 * leaves the JWT null.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class BCTokenJwt {

    private String jwt;

    protected BCTokenJwt (BCRestResponse i_Response) throws JSONException {
        if (i_Response != null) {
            List<String> jwtFromHeader = i_Response.getResponseHeaderEntry("X-JWT");

            if (jwtFromHeader != null) {
                // When the header is present, only its first value is used and the body is never
                // parsed.
                this.jwt = jwtFromHeader.get(0);
            }
            else {
                if (i_Response.getResponseBody() != null) {
                    JSONObject json = new JSONObject(i_Response.getResponseBody());

                    if (!json.isNull("jwt")) {
                        this.jwt = json.getString("jwt");
                    }
                }
            }
        }
    }

    protected String getJwt () {
        return this.jwt;
    }
}
