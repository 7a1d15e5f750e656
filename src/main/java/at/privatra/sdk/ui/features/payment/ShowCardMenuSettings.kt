/*
 * Loads the card menu while a progress indicator may be shown, turns it into settings entries, and
 * then either opens those entries in a bottom sheet or reports an error. ShowCardMenuSettings
 * reads everything it needs from the view model its owner hands out: the repository, navigation
 * requests, context and progress service. The owner must therefore supply a ready
 * BCUiPaymentViewModel whenever showCardMenuSettings runs.
 */
package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiNetworkError
import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.ui.features.settings.BCUiSettingsFragment
import at.privatra.sdk.ui.presentation.extensions.isNullOrEmpty
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetNavigationRequest
import at.privatra.sdk.ui.utils.coroutines.runWithProgress
import kotlinx.coroutines.CoroutineScope

internal class ShowCardMenuSettings(
    private val coroutineScope: CoroutineScope,
    private val owner: BCUiPaymentViewModel.CardViewEventConsumer
) {

    suspend fun showCardMenuSettings() {
        val viewModel: BCUiPaymentViewModel = owner.getViewModel()

        // The progress provider goes through a safe call, so runWithProgress receives null while
        // the view model has no progressService.
        val cardMenu = runWithProgress(coroutineScope, viewModel.progressService?.getProgressVisible()) {
            viewModel.cardRepository.getCardMenu()
        }
        val settings = viewModel.cardRepository.createSettings(cardMenu)
        // Only settings that pass the non-empty check open the sheet; otherwise the settings title
        // is shown together with a network error.
        if (!settings.isNullOrEmpty()) {
            viewModel.navigationRequests.raise(
                BottomSheetNavigationRequest(
                    BottomSheetModel(
                        title = viewModel.context.getString(R.string.bcui_settings_title)
                    ).apply { content = BCUiSettingsFragment.createInstance(settings) }
                )
            )
        } else {
            viewModel.openError(viewModel.context.getString(R.string.bcui_settings_title), BCUiNetworkError)
        }
    }
}
