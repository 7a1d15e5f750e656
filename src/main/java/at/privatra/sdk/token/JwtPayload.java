/*
 * Turns a decoded JWT payload JSON string into a map from each top-level claim name to its parsed
 * value.
 */
package at.privatra.sdk.token;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represented JWT payload as a key value map of claims.
 *
 */
class JwtPayload {

    //properties
    private Map<String, Object> claims;

    protected JwtPayload(String payload) throws JSONException, JwtFormatException {
        //parse claims
        if (!payload.startsWith("{") || !payload.endsWith("}")) {
            throw new JwtFormatException("The header json string doesn't have a valid JSON format.");
        }

        claims = new HashMap<>();
        JSONObject payloadData = new JSONObject(payload);
        Iterator<String> keys = payloadData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are stored as org.json returns them: nested objects stay JSONObject, arrays
            // stay JSONArray, and a JSON null becomes JSONObject.NULL rather than Java null.
            claims.put(key, payloadData.get(key));
        }
    }

    /**
     * Returns the internal map itself, so changes made by a caller alter this payload.
     */
    protected Map<String, Object> getClaims() {
        return claims;
    }

    /**
     * Returns null for a claim that is not present.
     */
    protected Object getClaim(String key) {
        return claims.get(key);
    }
}
