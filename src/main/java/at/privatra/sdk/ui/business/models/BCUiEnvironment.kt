package at.privatra.sdk.ui.business.models

/**
 * Environment which determines the used backend.
 */
enum class BCUiEnvironment {
    /**
     * Each constant needs a matching branch in both toBluetoothEnvironment and toTokenEnvironment.
     */
    PRODUCTION,
    SANDBOX,
    STAGING
}
