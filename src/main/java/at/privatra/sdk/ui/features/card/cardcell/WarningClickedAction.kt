/*
 * Posts a warning-clicked event carrying true, reaching the notification repository through the
 * handler's view model.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked

internal class WarningClickedAction(
    private val handler: CardCellViewModel.WarningClickHandler
) : () -> Unit {

    override fun invoke() {
        handler.viewModel.notificationRepository.post(
            BCUiCardViewEventOnWarningClicked(true)
        )
    }
}
