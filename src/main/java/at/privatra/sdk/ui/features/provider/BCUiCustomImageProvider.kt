package at.privatra.sdk.ui.features.provider

/**
 * Provider for partner logos in the SDK UI
 */
interface BCUiCustomImageProvider {

    /**
     * The partner logo in SVG format for the settings screen
     */
    val customSettingsLogo: String?
}
