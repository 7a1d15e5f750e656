/*
 * Parses the body of a card-list REST response into the card list, several URLs, display flags and
 * an optional UI configuration, after the whole response has been passed to the base class. All
 * reading happens once, in the constructor, and the protected getters only return what it stored.
 * When the body is null nothing is read: every reference field stays null and every flag stays
 * false, including the two flags that otherwise default to true.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * representation of our card list response
 */
class CardListResponse extends BCTokenJwt {

    /**
     * Stays null, not empty, when the body has no "cards" key or its value is JSON null, so
     * callers must check for null.
     */
    private LinkedList<BCTokenDto> cards;
    private String newCardUrl;
    private String webviewUrl;


    private String newWebviewUrl;
    private boolean showDefaultCard;

    private boolean showCardSettingsIcon;
    private BCUiSdkConfig uiSdkConfig;
    private boolean extendedCustomTextProviderEnabled;

    protected CardListResponse(BCRestResponse response) throws JSONException, TokenSdkException {
        super(response);

        //read response
        JSONObject responseData;
        if (response.getResponseBody() != null) {
            // A body that is not a JSON object throws JSONException out of the constructor, so no
            // partly filled instance is returned.
            responseData = new JSONObject(response.getResponseBody());

            //read cards
            if (!responseData.isNull("cards")) {
                cards = new LinkedList<>();
                cards.addAll(BCTokenJsonUtil.parseJsonArray(
                        BCTokenDto.class
                        , responseData.getJSONArray("cards").toString())
                );
            }

            //read new card url
            if (!responseData.isNull("new_card_url")) {
                newCardUrl = responseData.getString("new_card_url");
            }

            //read webview url
            if (!responseData.isNull("webview_url")) {
                webviewUrl = responseData.getString("webview_url");
            }

            //read new webview url
            if (!responseData.isNull("new_webview_url")) {
                newWebviewUrl = responseData.getString("new_webview_url");
            }

            //read show default card
            showDefaultCard = responseData.optBoolean("show_default_card", true);

            //read show settings icon
            showCardSettingsIcon =
                    responseData.optBoolean("show_card_settings_icon", true);

            //read ui sdk config
            if (!responseData.isNull("ui_sdk_config")) {
                // The config is read as a string and handed to the companion parser; the field
                // stays null when the key is absent or JSON null.
                String uiSdkConfigJson =
                        responseData.getString("ui_sdk_config");
                uiSdkConfig = BCUiSdkConfig.Companion.fromJson(uiSdkConfigJson);
            }

            //read enable extended custom text provider
            extendedCustomTextProviderEnabled = responseData.optBoolean(
                    "enable_extended_custom_text_provider",
                    false
            );
        }
    }

    protected String getNewWebviewUrl() {
        return newWebviewUrl;
    }

    protected LinkedList<BCTokenDto> getCards() {
        return cards;
    }

    protected String getNewCardUrl() {
        return newCardUrl;
    }

    protected String getWebviewUrl() {
        return webviewUrl;
    }

    protected BCUiSdkConfig getUiSdkConfig() {
        return uiSdkConfig;
    }

    protected boolean getExtendedCustomTextProviderEnabled() {
        return extendedCustomTextProviderEnabled;
    }
    protected boolean getShowCardSettingsIcon() { return showCardSettingsIcon; }

    protected boolean getShowDefaultCard() {
        return showDefaultCard;
    }
}
