/*
 * Declares the public abstract payment fragment on the navigation handler base. Callers get a
 * concrete instance through the companion factory, which hands the work to the implementation
 * class.
 */
package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler

abstract class BCUiPaymentFragment : BCUiNavigationHandler() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun createInstance(): BCUiPaymentFragment {
            return BCUiPaymentFragmentImpl.createInstance()
        }
    }
}
