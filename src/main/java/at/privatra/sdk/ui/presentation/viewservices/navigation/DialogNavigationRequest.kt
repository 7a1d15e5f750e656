/*
 * Carries a dialog model without a title, unlike BottomSheetDialogNavigationRequest.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.business.models.BCUiDialogModel

class DialogNavigationRequest(val model: BCUiDialogModel) : NavigationRequest()
