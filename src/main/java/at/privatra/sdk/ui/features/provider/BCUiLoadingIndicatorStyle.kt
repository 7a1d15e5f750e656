package at.privatra.sdk.ui.features.provider

/**
 * Possible styles of the loading indicator
 */
enum class BCUiLoadingIndicatorStyle {
    /**
     * Passed to getLoadingView to choose the indicator's look.
     */
    DARK, LIGHT
}
