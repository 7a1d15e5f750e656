package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * A navigation request for the scan screen.
 */
object ScanNavigationRequest : NavigationRequest()
