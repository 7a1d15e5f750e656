/*
 * Shows or hides the payment overlay view of a card cell fragment for each Boolean it receives,
 * through setBooleanVisibility.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayView
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import io.reactivex.functions.Consumer

internal class PaymentOverlayVisibilityConsumer(
    private val fragment: CardCellFragment
) : Consumer<Boolean> {

    override fun accept(isVisible: Boolean) {
        // The view is looked up again for every value; with no view present, the value is dropped.
        fragment.view?.findViewById<PaymentOverlayView>(R.id.paymentOverlayView)?.apply {
            setBooleanVisibility(isVisible)
        }
    }
}
