/*
 * Closes the bottom sheets by raising DismissBottomSheets on the scan context's view model
 * navigation request when invoked.
 */
package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets

internal class DismissSheetsLambda2(
    private val owner: BCUiBluebuyViewModel.ScanContext,
) : () -> Unit {
    override fun invoke() {
        owner.viewModel.navigationRequestImpl.raise(
            DismissBottomSheets,
        )
    }
}
