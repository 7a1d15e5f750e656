package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Navigation request for BluebuyFragment
 */
class BluebuyNavigationRequest(val title: String, val vendingMachineSsid: String? = null) : NavigationRequest()
