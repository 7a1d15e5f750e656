/*
 * Back request; allowBackFromPin stays false unless a caller passes true.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

class BackNavigationRequest(val allowBackFromPin: Boolean = false) : NavigationRequest()
