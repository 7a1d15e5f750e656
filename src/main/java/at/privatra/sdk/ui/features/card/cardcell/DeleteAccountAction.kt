/*
 * Posts a delete-account event for the view model's current card each time it is invoked.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnDeleteAccount

internal class DeleteAccountAction(
    private val viewModel: CardCellViewModel
) : () -> Unit {

    override fun invoke() {
        // A null card id means no event is posted.
        viewModel.cardId?.let { cardId ->
            viewModel.notificationRepository.post(BCUiCardViewEventOnDeleteAccount(cardId))
        }
    }
}
