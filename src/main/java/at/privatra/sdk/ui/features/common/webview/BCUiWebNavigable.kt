package at.privatra.sdk.ui.features.common.webview

/**
 * Defines behavior for webviews that support navigation
 */
interface BCUiWebNavigable {
    /**
     * The Boolean reports the result of the back request to the caller.
     */
    fun navigateBack(): Boolean
}
