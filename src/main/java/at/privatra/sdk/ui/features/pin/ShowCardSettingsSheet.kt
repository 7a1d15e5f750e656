/*
 * Fetches the card menu, turns it into a settings reference and raises one bottom-sheet navigation
 * request. A null or empty reference gives an error dialog, and any other reference gives a
 * settings sheet whose content is a BCUiSettingsFragment built from it.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiNetworkError
import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.ui.features.settings.BCUiSettingsFragment
import at.privatra.sdk.ui.presentation.extensions.isNullOrEmpty
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetDialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets

internal suspend fun BCUiPinViewModel.showCardSettingsSheet() {
    val cardRepository = cardRepository
    val cardMenuResult = cardRepository.getCardMenu()
    val cardMenuRef = this.cardRepository.createSettings(cardMenuResult)

    if (cardMenuRef.isNullOrEmpty()) {
        // Both branches use the same settings title, so the sheet header is the same either way.
        navigationRequests.raise(
            BottomSheetDialogNavigationRequest(
                context.getString(R.string.bcui_settings_title),
                BCUiNetworkError.toDialogModel(context) {
                    // The block given to toDialogModel raises DismissBottomSheets.
                    navigationRequests.raise(DismissBottomSheets)
                }
            )
        )
    } else {
        val model = BottomSheetModel(
            title = context.getString(R.string.bcui_settings_title)
        )
        // The content is set after the model is built, and the fragment receives the non-empty
        // reference.
        model.content = BCUiSettingsFragment.createInstance(cardMenuRef)
        navigationRequests.raise(
            BottomSheetNavigationRequest(model)
        )
    }
}
