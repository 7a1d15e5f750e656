/*
 * Pairs a dialog model with an optional title; a null title is allowed.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.business.models.BCUiDialogModel

class BottomSheetDialogNavigationRequest(val title: String?, val model: BCUiDialogModel) : NavigationRequest()
