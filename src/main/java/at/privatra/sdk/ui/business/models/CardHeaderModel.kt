/*
 * A card header with an optional name and three icon buttons, each ENABLED, DISABLED or HIDDEN,
 * and all ENABLED by default.
 */
package at.privatra.sdk.ui.business.models

data class CardHeaderModel(val cardName: String? = null,
                           val showScanButton: IconState = IconState.ENABLED,
                           val showWarningButton: IconState = IconState.ENABLED,
                           val showSettingsButton: IconState = IconState.ENABLED) {

    enum class IconState {
        ENABLED,
        DISABLED,
        HIDDEN
    }
}
