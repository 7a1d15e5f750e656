package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * A navigation request for the home screen.
 *
 * @param popInclusive `true`if the precedent screen should be removed from memory, `false`otherwise.
 */
class RootNavigationRequest(val popInclusive: Boolean = false) : NavigationRequest()
