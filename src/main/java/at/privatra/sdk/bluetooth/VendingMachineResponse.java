/*
 * Holds the get_vending_machine reply: a nested machine description plus payload and abort payload
 * strings. The machine is built from the "vending_machine" object with the caller's SSID as its
 * ID, so the parsed machine keeps the SSID it was looked up by. Each part stays null when its key
 * is missing or null.
 */
package at.privatra.sdk.bluetooth;

import org.json.JSONException;
import org.json.JSONObject;

class VendingMachineResponse extends BaseResponse {

    private String abortPayload;
    private String payload;
    private BCVendingMachineImpl vendingMachine;

    /**
     * @param machineId      - The BLE SSID of the vending machine
     * @param responseObject - The JSON response object
     * @throws JSONException if the response cannot be parsed
     */
    protected VendingMachineResponse(String machineId, JSONObject responseObject) throws JSONException {
        super(responseObject);
        if (!responseObject.isNull("vending_machine")) {
            vendingMachine = new BCVendingMachineImpl(machineId, responseObject.getJSONObject("vending_machine"));
        }
        if (!responseObject.isNull("payload")) {
            payload = responseObject.getString("payload");
        }
        if (!responseObject.isNull("abort_payload")) {
            abortPayload = responseObject.getString("abort_payload");
        }
    }

    protected String getAbortPayload() {
        return abortPayload;
    }

    protected String getPayload() {
        return payload;
    }

    protected BCVendingMachineImpl getVendingMachine() {
        return vendingMachine;
    }

}
