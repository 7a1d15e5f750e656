/*
 * Wraps the vending backend's REST endpoints in blocking calls that return parsed response
 * objects. The constructor builds one BCRestTemplate and sets its root URL, and updateRootUrl can
 * later repoint it. Each endpoint method builds an ordered parameter map, sends it with
 * requestSync, and parses the body into the matching response subclass. The methods are
 * synchronous, and the session tasks call them from handleBackground.
 */
package at.privatra.sdk.bluetooth;

import android.content.Context;

import at.privatra.sdk.core.network.BCRestHttpRequestException;
import at.privatra.sdk.core.network.BCRestRequest;
import at.privatra.sdk.core.network.BCRestRequestMethod;
import at.privatra.sdk.core.network.BCRestResponse;
import at.privatra.sdk.core.network.BCRestTemplate;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BluetoothRestClient {

    /**
     * Single template shared by all endpoint calls, so a root URL change from updateRootUrl
     * affects every later request.
     */
    private BCRestTemplate restTemplate;

    public BluetoothRestClient(Context context, BCBluetoothManager.Environment environment, String rootUrl) {
        // The SDK environment is mapped to the template's environment by constant name, so both
        // enums need a constant of the same name or Enum.valueOf throws IllegalArgumentException.
        restTemplate = BCRestTemplate.Builder.create(context, BCRestTemplate.Environment.valueOf(environment.name()));

        // configure root URL
        String resolvedRootUrl = resolveRootUrl(context, environment, rootUrl);
        restTemplate.setRootUrl(resolvedRootUrl);
    }

    /**
     * Starts from the environment's default root URL. Only for STAGING is the staging base
     * endpoint substring swapped for the caller's URL. A null or empty URL, or any other
     * environment, returns the default unchanged.
     */
    private String resolveRootUrl(Context context, BCBluetoothManager.Environment environment, String currRootUrl) {
        String resolvedRootUrl = environment.getRestRootUrl(context);

        if (environment == BCBluetoothManager.Environment.STAGING) {
            if (currRootUrl != null && currRootUrl.length() > 0) {
                resolvedRootUrl = resolvedRootUrl.replace(context.getString(R.string.privatra_sdk_bluetooth_base_endpoint_staging), currRootUrl);
            }
        }
        return resolvedRootUrl;
    }

    protected void updateRootUrl(Context context, BCBluetoothManager.Environment environment, String currRootUrl) {
        restTemplate.setRootUrl(resolveRootUrl(context, environment, currRootUrl));
    }

    /**
     * Posts the machine's BLE SSID and a Base64 payload from the machine, and parses the session
     * UUID and product list from the reply.
     */
    public StartSessionResponse startSession(String bleSsid, String payload) throws BCRestHttpRequestException, JSONException {
        LinkedHashMap<String, Object> bodyParams = new LinkedHashMap<>();
        bodyParams.put("ble_ssid", bleSsid);
        bodyParams.put("payload", payload);

        BCRestRequest currRequest = new BCRestRequest("api/start_session", BCRestRequestMethod.POST, null, bodyParams);
        BCRestResponse response = restTemplate.requestSync(currRequest);
        // new JSONObject throws JSONException if the body is not a JSON object, and that exception
        // propagates to the caller.
        StartSessionResponse startSessionResponse = new StartSessionResponse(new JSONObject(response.getResponseBody()));
        return startSessionResponse;
    }

    /**
     * Sends the SSID in the same parameter slot the POST calls use for their body, with the GET
     * method. The SSID is also passed to the response so the parsed machine keeps it.
     */
    public VendingMachineResponse getVendingMachine(String bleSsid) throws BCRestHttpRequestException, JSONException {
        LinkedHashMap<String, Object> queryParams = new LinkedHashMap<>();
        queryParams.put("ble_ssid", bleSsid);

        BCRestRequest currRequest = new BCRestRequest("api/get_vending_machine", BCRestRequestMethod.GET, null, queryParams);
        BCRestResponse response = restTemplate.requestSync(currRequest);
        VendingMachineResponse vmResponse = new VendingMachineResponse(bleSsid, new JSONObject(response.getResponseBody()));
        return vmResponse;
    }

    /**
     * Sends the session UUID with a Base64 payload and parses the amount, currency, merchant and
     * token needed to set up payment.
     */
    public InitializePaymentResponse initializePayment(String sessionUuid, String payload) throws BCRestHttpRequestException, JSONException {
        LinkedHashMap<String, Object> bodyParams = new LinkedHashMap<>();
        bodyParams.put("session_uuid", sessionUuid);
        bodyParams.put("payload", payload);

        BCRestRequest currRequest = new BCRestRequest("api/initialize_payment", BCRestRequestMethod.POST, null, bodyParams);
        BCRestResponse response = restTemplate.requestSync(currRequest);
        InitializePaymentResponse initPaymentResponse = new InitializePaymentResponse(new JSONObject(response.getResponseBody()));
        return initPaymentResponse;
    }

    public EndSessionResponse endSession(String sessionUuid, String payload) throws BCRestHttpRequestException, JSONException {
        LinkedHashMap<String, Object> bodyParams = new LinkedHashMap<>();
        bodyParams.put("session_uuid", sessionUuid);
        bodyParams.put("payload", payload);

        BCRestRequest currRequest = new BCRestRequest("api/end_session", BCRestRequestMethod.POST, null, bodyParams);
        BCRestResponse response = restTemplate.requestSync(currRequest);
        EndSessionResponse endSessionResponse = new EndSessionResponse(new JSONObject(response.getResponseBody()));
        return endSessionResponse;
    }

    /**
     * The transactionId argument goes out under the key "token", next to the session UUID and the
     * barcode data. The request matches finalizePayment except for the endpoint path.
     */
    public PaymentResponse finalizePurchaseProducts(String sessionUuid, String transactionId, String barcodeData) throws BCRestHttpRequestException, JSONException {
        LinkedHashMap<String, Object> bodyParams = new LinkedHashMap<>();
        bodyParams.put("session_uuid", sessionUuid);
        bodyParams.put("token", transactionId);
        bodyParams.put("barcode", barcodeData);

        BCRestRequest currRequest = new BCRestRequest("api/finalize_purchase_products", BCRestRequestMethod.POST, null, bodyParams);
        BCRestResponse response = restTemplate.requestSync(currRequest);
        PaymentResponse paymentResponse = new PaymentResponse(new JSONObject(response.getResponseBody()));
        return paymentResponse;
    }

    /**
     * The reply is parsed as an InitializePaymentResponse, the same type initializePayment
     * returns.
     */
    public InitializePaymentResponse startPurchaseProducts(String sessionUuid, int productID) throws BCRestHttpRequestException, JSONException {
        LinkedHashMap<String, Object> bodyParams = new LinkedHashMap<>();
        bodyParams.put("session_uuid", sessionUuid);
        // The product ID is sent as a decimal string, so 42 becomes "42".
        bodyParams.put("product_id", "" + productID);

        BCRestRequest currRequest = new BCRestRequest("api/start_purchase_products", BCRestRequestMethod.POST, null, bodyParams);
        BCRestResponse response = restTemplate.requestSync(currRequest);
        InitializePaymentResponse initPaymentResponse = new InitializePaymentResponse(new JSONObject(response.getResponseBody()));
        return initPaymentResponse;
    }

    public PaymentResponse finalizePayment(String sessionUuid, String transactionId, String barcodeData) throws BCRestHttpRequestException, JSONException {
        LinkedHashMap<String, Object> bodyParams = new LinkedHashMap<>();
        bodyParams.put("session_uuid", sessionUuid);
        bodyParams.put("token", transactionId);
        bodyParams.put("barcode", barcodeData);

        BCRestRequest currRequest = new BCRestRequest("api/finalize_payment", BCRestRequestMethod.POST, null, bodyParams);
        BCRestResponse response = restTemplate.requestSync(currRequest);
        PaymentResponse paymentResponse = new PaymentResponse(new JSONObject(response.getResponseBody()));
        return paymentResponse;
    }

}
