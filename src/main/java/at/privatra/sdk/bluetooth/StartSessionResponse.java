/*
 * Parses the start_session reply into a session UUID and a list of products. Each array element
 * must be a JSON object and becomes one BCVendingMachineProductImpl. A non-object element makes
 * getJSONObject throw JSONException, which aborts the whole parse.
 */
package at.privatra.sdk.bluetooth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StartSessionResponse extends BaseResponse {

    private String sessionUuid;
    private List<BCVendingMachineProductImpl> products;

    protected StartSessionResponse(JSONObject responseObject) throws JSONException {
        super(responseObject);
        if (!responseObject.isNull("session_uuid")) {
            sessionUuid = responseObject.getString("session_uuid");
        }
        // A missing or null "products" key leaves the list null, while an empty array gives an
        // empty list, so callers must handle both.
        if (!responseObject.isNull("products")) {
            products = new ArrayList<>();
            JSONArray startSessionProductsJSONArray = responseObject.getJSONArray("products");
            for (int i = 0; i < startSessionProductsJSONArray.length(); i++) {
                JSONObject currProduct = startSessionProductsJSONArray.getJSONObject(i);
                products.add(new BCVendingMachineProductImpl(currProduct));
            }
        }
    }

    protected List<BCVendingMachineProductImpl> getProducts() {
        return products;
    }

    protected String getSessionUuid() {
        return sessionUuid;
    }

}
