/*
 * Routes mCommerce result events from the card view to the payment view model, passing the
 * fragment's activity with each call; events of any other type are ignored.
 */
package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceCancelled
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceError
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceSuccess
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent

import io.reactivex.functions.Consumer

internal class CardViewEventConsumer(private val fragment: BCUiPaymentFragmentImpl) :
    Consumer<BCUiCardViewEvent> {

    override fun accept(event: BCUiCardViewEvent) {
        if (event is BCUICardViewEventOnMCommerceSuccess) {
            // A success event forwards its token and barcode; requireActivity throws if the
            // fragment is no longer attached to an activity.
            fragment.viewModel.onMCommerceSuccess(
                fragment.requireActivity(),
                event.token,
                event.barcode
            )
        } else if (event is BCUICardViewEventOnMCommerceError) {
            fragment.viewModel.onMCommerceError(fragment.requireActivity(), event.error)
        } else if (event is BCUICardViewEventOnMCommerceCancelled) {
            fragment.viewModel.cancelMCommerce(fragment.requireActivity())
        }
    }

}
