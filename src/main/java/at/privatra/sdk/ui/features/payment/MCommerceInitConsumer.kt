/*
 * Starts mCommerce initialization on the view model for every card view event it receives,
 * whatever the event's type.
 */
package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.features.card.BCUiCardViewEvent

import io.reactivex.functions.Consumer

internal class MCommerceInitConsumer(private val fragment: BCUiPaymentFragmentImpl) :
    Consumer<BCUiCardViewEvent> {

    override fun accept(event: BCUiCardViewEvent) {
        fragment.viewModel.initMCommerce(fragment.requireActivity())
    }

}
