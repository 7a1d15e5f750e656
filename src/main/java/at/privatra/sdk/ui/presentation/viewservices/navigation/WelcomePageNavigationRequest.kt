package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * A navigation request for the welcome page.
 */
object WelcomePageNavigationRequest : NavigationRequest()
