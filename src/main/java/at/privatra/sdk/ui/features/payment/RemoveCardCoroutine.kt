package at.privatra.sdk.ui.features.payment

/**
 * action to delete the card in payment fragment
 */
internal class RemoveCardCoroutine(
    private val viewModel: BCUiPaymentViewModel,
    private val cardId: String
) {
    /**
     * Removal failures are swallowed, but errors from reloadCards reach the caller.
     */
    suspend fun execute() {

        try {
            viewModel.cardRepository.removeCard(cardId)
        } catch (ex: Exception) {
            // Failure is ignored; the cards are reloaded either way.
        }

        viewModel.cardRepository.reloadCards()

    }
}
