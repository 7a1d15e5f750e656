/*
 * Singleton request with no parameters, separate from the plural DismissBottomSheets object.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

object DismissBottomSheet : NavigationRequest()
