/*
 * Sealed root of the navigation requests; subclasses must share this package and module.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

sealed class NavigationRequest
