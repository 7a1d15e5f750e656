package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * A navigation request for the testing screen.
 */
object TestNavigationRequest : NavigationRequest()
