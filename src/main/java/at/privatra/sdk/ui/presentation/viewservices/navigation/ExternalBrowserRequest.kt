package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * To be used for open the given url in an external browser outside of the VAS webview
 */
class ExternalBrowserRequest(val url: String) : NavigationRequest()
