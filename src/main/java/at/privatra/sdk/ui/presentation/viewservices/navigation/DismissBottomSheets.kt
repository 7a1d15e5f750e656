/*
 * Singleton request with no parameters, separate from the singular DismissBottomSheet object.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

object DismissBottomSheets : NavigationRequest()
