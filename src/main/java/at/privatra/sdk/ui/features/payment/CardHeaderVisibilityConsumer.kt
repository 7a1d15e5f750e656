package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderView

import io.reactivex.functions.Consumer

/**
 * Consumer which updates the visibility of the card header of the payment fragment
 * and updates its state.
 */
internal class CardHeaderVisibilityConsumer(@JvmField val fragment: BCUiPaymentFragmentImpl) :
    Consumer<Boolean> {

    override fun accept(visible: Boolean) {
        // The view is null when the fragment has none, and then nothing is shown or hidden.
        val cardHeaderView = fragment.view?.findViewById<CardHeaderView>(R.id.cardHeader)

        cardHeaderView?.setBooleanVisibility(visible)

        if(visible) {
            // Each true emission adds another subscription to the fragment's disposables. Nothing
            // is removed here.
            fragment.disposables.add(
                fragment.viewModel.cardHeaderViewModel
                    .subscribe(PaymentCardHeaderConsumer(this))
            )
        }
    }

}
