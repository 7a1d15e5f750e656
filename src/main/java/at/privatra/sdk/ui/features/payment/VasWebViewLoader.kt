/*
 * Resets the VAS web view error flag to false, then loads the view model's VAS URL into the
 * fragment's web view.
 */
package at.privatra.sdk.ui.features.payment

internal class VasWebViewLoader(private val fragment: BCUiPaymentFragmentImpl) {

    suspend fun load() {
        fragment.viewModel.isVasWebViewError.accept(false)

        fragment.vasWebViewFragment.load(fragment.viewModel.getVasWebViewUrl())
    }
}
