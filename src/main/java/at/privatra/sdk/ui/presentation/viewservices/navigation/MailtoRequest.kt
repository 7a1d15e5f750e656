package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * To be used for open mail client with given url
 */
class MailtoRequest(val url: String) : NavigationRequest()
