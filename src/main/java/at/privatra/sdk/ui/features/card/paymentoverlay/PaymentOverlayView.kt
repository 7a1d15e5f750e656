/*
 * Hosts two child overlays, a payment view and a message view, and shows the one that matches the
 * assigned view model. Setting viewModel hands the model to the matching child, then sets both
 * children's visibility from the model's runtime type.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.card.paymentoverlay.message.PaymentOverlayMessageView
import at.privatra.sdk.ui.features.card.paymentoverlay.message.PaymentOverlayMessageViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayPaymentView
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayPaymentViewModel
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import io.reactivex.disposables.CompositeDisposable

internal class PaymentOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        CompositeDisposable()
        // Attaching the layout to this view makes paymentView and messageView findable by the
        // setter below.
        LayoutInflater.from(context).inflate(R.layout.bcui_view_payment_overlay, this, true)

    }

    /**
     * A null model leaves the children untouched. A plain PaymentOverlayViewModel matches neither
     * subtype, so both children get false visibility.
     */
    var viewModel: PaymentOverlayViewModel? = null
        set(value) {
            field = value
            value?.apply {
                val isPayment = this is PaymentOverlayPaymentViewModel
                if (isPayment) {
                    findViewById<PaymentOverlayPaymentView?>(R.id.paymentView)?.viewModel = this as PaymentOverlayPaymentViewModel
                } else if (this is PaymentOverlayMessageViewModel) {
                    findViewById<PaymentOverlayMessageView?>(R.id.messageView)?.viewModel = this
                }

                // Visibility is set after the model is assigned, so only one child shows for
                // either subtype.
                findViewById<PaymentOverlayPaymentView?>(R.id.paymentView)?.setBooleanVisibility(isPayment)
                findViewById<PaymentOverlayMessageView?>(R.id.messageView)?.setBooleanVisibility(this is PaymentOverlayMessageViewModel)
            }
        }
}
