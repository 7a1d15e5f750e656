/*
 * Singleton request with no parameters; as an object, it compares by identity.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

object CardContainerNavigationRequest : NavigationRequest()
