/*
 * Parses a decoded JWT header JSON string and keeps only its "alg" value.
 */
package at.privatra.sdk.token;

import org.json.JSONException;
import org.json.JSONObject;

class JwtHeader {
    //properties
    private String algorithm;

    protected JwtHeader(String header) throws JSONException, JwtFormatException {
        //parse header
        if (!header.startsWith("{") || !header.endsWith("}")) {
            throw new JwtFormatException("The header json string doesn't have a valid JSON format.");
        }

        JSONObject headerData = new JSONObject(header);
        if (!headerData.isNull("typ")) {
            headerData.getString("typ");
        }
        if (!headerData.isNull("alg")) {
            // The algorithm stays null when "alg" is absent or JSON null.
            algorithm = headerData.getString("alg");
        }
    }

    protected String getAlgorithm() {
        return algorithm;
    }
}
