/*
 * Shows or hides the payment header container and, when shown, fills it with the custom header
 * fragment from the provider repository, if one is supplied.
 */
package at.privatra.sdk.ui.features.payment

import android.widget.FrameLayout

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility

import io.reactivex.functions.Consumer

/**
 * Consumer which updates the visibility of the header of the payment fragment
 * and updates its state.
 */
internal class HeaderVisibilityConsumer(private val fragment: BCUiPaymentFragmentImpl) :
    Consumer<Boolean> {

    override fun accept(visible: Boolean) {
        val headerContainerView = fragment.view?.findViewById<FrameLayout>(R.id.headerContainer)

        headerContainerView?.setBooleanVisibility(visible)

        if(visible) {
            // Each true value replaces the container's fragment again; with no custom layout
            // provider or no custom header, the container keeps its current content.
            fragment.providerRepository.customLayoutProvider?.customHeader?.also {
                fragment.childFragmentManager.beginTransaction()
                    .replace(R.id.headerContainer, it)
                    .commitAllowingStateLoss()
            }
        }
    }

}
