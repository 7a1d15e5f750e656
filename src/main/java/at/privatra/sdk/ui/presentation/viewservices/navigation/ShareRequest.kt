package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * A request for sharing text content.
 *
 * @param content the text to share
 */
class ShareRequest(val content: String) : NavigationRequest()
