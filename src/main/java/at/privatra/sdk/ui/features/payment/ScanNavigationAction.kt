package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.presentation.viewservices.navigation.ScanNavigationRequest

/**
 * Executes a navigation request for navigation to the Scan screen.
 */
internal class ScanNavigationAction(private val viewModel: BCUiPaymentViewModel) : () -> Unit {

    override fun invoke() {
        // ScanNavigationRequest is a singleton, so every call raises the same instance.
        viewModel.navigationRequests.raise(ScanNavigationRequest)
    }

}
