package at.privatra.sdk.token

import org.json.JSONException
import org.json.JSONObject

/**
 * The UiSDK config will be provided by the merchant and consumed by the token transmitter to change the behaviour of
 * the payment card view. It is used to hide/show certain elements.
 */
data class BCUiSdkConfig(
    /**
     * Flag to show/hide the card header
     */
    val isCardHeader: Boolean,

    /**
     * Flag to show/hide the card header camera button
     */
    val isCardHeaderCameraButton: Boolean,

    /**
     * Flag to show/hide the card header overflow menu
     */
    val isCardHeaderOverflowMenu: Boolean,

    /**
     * Flag to show/hide the card header logo
     */
    val isCardHeaderLogo: Boolean,

    /**
     * Flag to show/hide the card border or shadow
     */
    val isCardBoarder: Boolean,

    /**
     * Flag to show/hide the default card, if no payment instrument is registered
     */
    val isDefaultCard: Boolean,

    // Ui click related callbacks
    val isCardCallback: Boolean,
    val isWebViewCallback: Boolean,

    /**
     * VAS flag that determines whether the features should be enabled or not
     */
    val isVasView: Boolean,

    val appType: AppType
) {

    /**
     * The application that consumes the SDK
     */
    enum class AppType {
        MERCHANT_SCAN,
        USER_SCAN
    }

    companion object {
        /**
         * Generate [BCUiSdkConfig] object from Json
         */
        @Throws(JSONException::class)
        fun fromJson(json: String?): BCUiSdkConfig? {
            // A null string gives a null config rather than an exception.
            return json?.let {
                val uiSdkConfig = JSONObject(it)
                // The vas, external_callbacks, card and card.header objects must all exist.
                // getJSONObject throws JSONException if any of them is missing.
                val vasObj = uiSdkConfig.getJSONObject("vas")
                val callback = uiSdkConfig.getJSONObject("external_callbacks")
                val cardObj = uiSdkConfig.getJSONObject("card")
                val headerObj = cardObj.getJSONObject("header")
                // Flags absent from the JSON default to true. app_type is matched ignoring case,
                // and any other value, including none, gives USER_SCAN.
                BCUiSdkConfig(
                    isVasView = vasObj.optBoolean("is_enabled", true),
                    isCardCallback = callback.optBoolean("notify_on_payment_result", true),
                    isWebViewCallback = callback.optBoolean("notify_on_card_settings_loading", true),
                    isCardHeader = headerObj.optBoolean("is_enabled", true),
                    isCardHeaderCameraButton = headerObj.optBoolean("show_camera", true),
                    isCardHeaderLogo = headerObj.optBoolean("show_logo", true),
                    isCardHeaderOverflowMenu = cardObj.optBoolean("show_settings_icon", true),
                    isCardBoarder = cardObj.optBoolean("is_border_shadow_enabled", true),
                    isDefaultCard = cardObj.optBoolean("show_default_card", true),
                    appType = if (uiSdkConfig.optString("app_type", "").equals("MERCHANT_SCAN", true))
                        AppType.MERCHANT_SCAN else AppType.USER_SCAN
                )
            }
        }
    }

    /**
     * Serialize this [BCUiSdkConfig] to Json
     */
    fun toJson(): String {
        val vas = JSONObject().apply { put("is_enabled", isVasView) }
        val callBack = JSONObject().apply {
            put("notify_on_payment_result", isCardCallback)
            put("notify_on_card_settings_loading", isWebViewCallback)
        }
        val header = JSONObject().apply {
            put("is_enabled", isCardHeader)
            put("show_camera", isCardHeaderCameraButton)
            put("show_logo", isCardHeaderLogo)
        }
        // The layout must mirror the paths fromJson reads: show_settings_icon sits on card, not
        // inside header.
        val card = JSONObject().apply {
            put("show_settings_icon", isCardHeaderOverflowMenu)
            put("is_border_shadow_enabled", isCardBoarder)
            put("show_default_card", isDefaultCard)
            put("header", header)
        }
        // app_type is not written, so parsing this output with fromJson yields USER_SCAN.
        return JSONObject().run {
            put("vas", vas)
            put("external_callbacks", callBack)
            put("card", card)
            toString()
        }
    }
}
