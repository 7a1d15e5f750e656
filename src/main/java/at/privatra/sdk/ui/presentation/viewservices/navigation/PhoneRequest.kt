/*
 * Request holding a URL that the navigation service hands to the phone dialer.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

class PhoneRequest(val url: String) : NavigationRequest()
