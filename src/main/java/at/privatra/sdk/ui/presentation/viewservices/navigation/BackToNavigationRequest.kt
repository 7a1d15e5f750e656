/*
 * Back request carrying a name string that identifies its target.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

class BackToNavigationRequest(val name: String) : NavigationRequest()
