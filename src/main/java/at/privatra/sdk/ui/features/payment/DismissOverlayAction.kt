package at.privatra.sdk.ui.features.payment

/**
 * action that dismisses the overlay views in fragment payment.
 * @param viewModel - [BCUiPaymentViewModel]
 */
internal class DismissOverlayAction(private val viewModel: BCUiPaymentViewModel) : () -> Unit {

    override fun invoke() {
        // Wraps the call so it can be passed as a plain () -> Unit callback.
        viewModel.dismissOverlayViews()
    }
}
