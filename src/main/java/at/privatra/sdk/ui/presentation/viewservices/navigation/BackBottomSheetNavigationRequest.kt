/*
 * Singleton back request with no parameters, separate from BackNavigationRequest.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

object BackBottomSheetNavigationRequest : NavigationRequest()
