/*
 * Takes icon resource ids from an Rx stream and sets each one on the payment view's icon image, if
 * the view contains one.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.widget.ImageView

import at.privatra.sdk.ui.R

import io.reactivex.functions.Consumer

internal class PaymentOverlayIconConsumer(
    private val view: PaymentOverlayPaymentView
) : Consumer<Int> {
    override fun accept(iconResourceId: Int?) {
        view.findViewById<ImageView>(R.id.icon)
            ?.setImageResource(iconResourceId!!)
    }
}
