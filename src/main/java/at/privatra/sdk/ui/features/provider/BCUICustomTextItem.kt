package at.privatra.sdk.ui.features.provider

/**
 * Items which can be translated by a [BCUiCustomTextProvider].
 */
enum class BCUICustomTextItem {
    // Pin View
    bcui_pinview_pin_placeholder,
    /**
     * Items are split between this enum and BCUIExtendedCustomTextItem. The reset-app dialog title
     * sits in the extended enum while its messages are here.
     */
    bcui_pinview_forgotPin_url,
    bcui_pinview_dialog_biometrics_message,

    // Welcome Page
    bcui_welcome_page_title,
    bcui_welcome_page_message_top,
    bcui_welcome_page_instructions_title,
    bcui_welcome_page_instructions_step_1,
    bcui_welcome_page_instructions_step_2,
    bcui_welcome_page_instructions_bottom,
    bcui_welcome_page_continue_button,

    // Settings Screen
    bcui_settings_wallet_title,
    bcui_settings_resetAppDialog_success_message,
    bcui_settings_resetAppDialog_message,

    // Cards
    bcui_cardmenu_walletPlaceholder,
}
