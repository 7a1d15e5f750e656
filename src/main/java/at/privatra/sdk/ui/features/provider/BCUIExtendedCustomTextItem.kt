/*
 * Lists the text keys a BCUiExtendedCustomTextProvider can be asked to supply, one constant per
 * string, grouped by screen through line comments. Each key is handed to the provider together
 * with a language.
 */
package at.privatra.sdk.ui.features.provider

/**
 * Items which can be translated by a [BCUiExtendedCustomTextProvider].
 */
enum class BCUIExtendedCustomTextItem {
    // Static Urls
    bcui_static_url_suspendedHelp,

    // Errors
    bcui_error_qrCodeInvalid_title,
    /**
     * Keys in the error group come in title and message pairs, except the mCommerce key, which has
     * only a message.
     */
    bcui_error_qrCodeInvalid_message,
    bcui_error_http_title,
    bcui_error_http_message,
    bcui_error_mCommerce_message,
    bcui_error_bluebuy_noConnection_title,
    bcui_error_bluebuy_noConnection_message,
    bcui_error_bluebuy_noBluetooth_title,
    bcui_error_bluebuy_noBluetooth_message,
    bcui_error_bluebuy_notSupported_title,
    bcui_error_bluebuy_notSupported_message,

    // Cards Menu
    bcui_cardmenu_cardPlaceholder,

    // Settings
    bcui_settings_resetApp,
    bcui_settings_resetAppDialog_title,
    bcui_settings_resetAppDialog_success_title,

    // Pin View
    bcui_pinview_setupPin,
    bcui_pinview_confirmPin,
    bcui_pinview_error_pinDoesNotMatch,
    bcui_pinview_verifyPin,

    /**
     * There are three separate wrong-PIN keys, so the second-last and the last attempt can each
     * get their own text.
     */
    bcui_pinview_error_wrongPin,
    bcui_pinview_error_wrongPinSecondLastTry,
    bcui_pinview_error_wrongPinLastTry,
    /**
     * This key sits in the pin view group even though its name uses the numberpad prefix.
     */
    bcui_numberpad_whypin_url,

    bcui_pinview_resetAppDialog_title,
    bcui_pinview_resetAppDialog_message,

    // Barcode View
    bcui_barcodeview_showBarcode,

    // Payment successful, failed, cancelled
    bcui_paymentoverlay_successReload,
    bcui_paymentoverlay_successReloadButton,
    bcui_paymentoverlay_errorReloadButton,
    bcui_paymentoverlay_cancelledReload,

    // bluebuy
    bcui_blueBuy_bluetoothDialog_message,
    bcui_blueBuy_error_noPayableAccounts_title,
    bcui_blueBuy_error_noPayableAccounts_message,
    bcui_blueBuy_error_noMachines_title,
    bcui_blueBuy_error_noMachines_message,

    // Card Cell
    bcui_cardcell_bluecodeexpired_message,
    bcui_cardcell_bluecodeexpired_button,
    bcui_cardcell_default_firstcard_message,
    bcui_cardcell_default_firstcard_button,
    bcui_cardcell_default_additionalcard_message,
    bcui_cardcell_default_additionalcard_button,
    bcui_cardcell_onboarding_message,
    bcui_cardcell_noBarcodes_title,
    bcui_cardcell_noBarcodes_message,
    bcui_cardcell_noBarcodes_button,

    // Account Delete
    bcui_account_delete_title,
    bcui_account_delete_message,
    bcui_account_delete_button_confirm,

    // Notification
    bcui_notification_paymentSuccess_channel_name,
    bcui_notification_paymentSuccess_channel_description,

    /**
     * The miniapp keys follow the notification group and have no section comment of their own.
     */
    bcui_miniapp_onboardingError_title,
    bcui_miniapp_onboardingError_message,
    /**
     * This is the last constant and has no trailing comma, so add one before appending a new key.
     * The declaration order sets each ordinal, so appending changes none of the existing ordinals.
     */
    bcui_miniapp_onboardingError_button
}
