package at.privatra.sdk.ui.business.notification

/**
 * Enum to select pin handling mode in case pin is created or verified by app instead of sdk.
 *
 */
@Suppress("EnumEntryName")
enum class BCUiPinHandlingMode {
    /**
     * DEFAULT leaves pin creation and verification to the SDK.
     */
    DEFAULT, PINCREATEDBYAPP, PINVERIFIEDBYAPP
}
