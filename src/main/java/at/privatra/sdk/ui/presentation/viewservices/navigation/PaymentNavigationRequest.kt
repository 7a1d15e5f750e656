/*
 * Stateless singleton asking the navigation service to show the payment screen or return to it.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

object PaymentNavigationRequest : NavigationRequest()
