/*
 * Holds the reply to initialize_payment and start_purchase_products: session UUID, merchant,
 * token, amount and currency, on top of the common fields. Each field is read only when its key is
 * present and not null. Otherwise amount stays 0 and the strings stay null, so callers cannot tell
 * a missing amount from a zero amount.
 */
package at.privatra.sdk.bluetooth;

import org.json.JSONException;
import org.json.JSONObject;

class InitializePaymentResponse extends BaseResponse {

    private int amount;
    private String currency;
    private String merchant;
    private String sessionUuid;
    private String token;

    protected InitializePaymentResponse(JSONObject responseObject) throws JSONException {
        super(responseObject);
        if (!responseObject.isNull("session_uuid")) {
            sessionUuid = responseObject.getString("session_uuid");
        }
        if (!responseObject.isNull("merchant")) {
            merchant = responseObject.getString("merchant");
        }
        if (!responseObject.isNull("token")) {
            token = responseObject.getString("token");
        }
        if (!responseObject.isNull("amount")) {
            amount = responseObject.getInt("amount");
        }
        if (!responseObject.isNull("currency")) {
            currency = responseObject.getString("currency");
        }
    }

    protected int getAmount() {
        return amount;
    }

    protected String getCurrency() {
        return currency;
    }

    protected String getMerchant() {
        return merchant;
    }

    protected String getSessionUuid() {
        return sessionUuid;
    }

    protected String getToken() {
        return token;
    }

}
