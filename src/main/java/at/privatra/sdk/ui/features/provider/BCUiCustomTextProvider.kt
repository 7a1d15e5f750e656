package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.ui.business.models.BCUiLanguage

/**
 * Provider for custom values in the SDK UI.
 */
interface BCUiCustomTextProvider {
    /**
     * Get a custom value from the underlying BCUICustomTextItem
     * @param customTextItem, the item, for which you need to supply a custom value
     * @consumes the BCUiLanguage, for which you currently need a text field
     */
    fun getLocalizedCustomText(customTextItem: BCUICustomTextItem, language: BCUiLanguage): String
}
