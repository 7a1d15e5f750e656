package at.privatra.sdk.ui.features.payment

/**
 * Processes a scanned code with the given card and mini-app through the payment view model.
 */
internal class ProcessQrCodeCoroutine(
    private val cardId: String,
    private val viewModel: BCUiPaymentViewModel,
    private val code: String,
    private val miniAppId: String?
) {
    suspend fun execute() {
        // Suspends until processing ends. A null miniAppId is passed on unchanged.
        viewModel.runQrCodeProcessing(cardId, code, miniAppId)
    }
}
