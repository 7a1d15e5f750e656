package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * A navigation request for rendering web pages as needed.
 *
 * @property url the target URL for the information
 */
class WebViewNavigationRequest(val url: String) : NavigationRequest()
