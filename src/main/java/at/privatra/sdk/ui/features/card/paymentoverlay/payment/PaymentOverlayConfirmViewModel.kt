/*
 * Runs a confirm overlay from a page counter that starts at 0 and shows the merchant on the
 * CONFIRM page. The first button click moves the counter to 1, which runs the payment's
 * confirmedAction and switches to the CONFIRMED page with the confirmed text and the white icon.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay

internal class PaymentOverlayConfirmViewModel(
    context: Context,
    paymentModel: PaymentModel,
) : PaymentOverlayPaymentViewModel(paymentModel) {
    private val pageRelay = BehaviorRelay.createDefault(0)

    override val backgroundColor = R.color.privatra_blue

    init {
        buttonText.accept(context.getString(R.string.bcui_paymentoverlay_confirmButton))

        disposables.add(
            pageRelay
                .distinctUntilChanged()
                .subscribeIO {
                    if (it != 0) {
                        paymentModel.confirmedAction?.invoke()

                        pageType.accept(PageType.CONFIRMED)
                        message.accept(context.getString(R.string.bcui_paymentoverlay_confirmed))
                        icon.accept(R.drawable.bcui_ic_privatra_white)
                    } else {
                        pageType.accept(PageType.CONFIRM)
                        message.accept(paymentModel.merchant)
                    }
                },
        )

        disposables.add(
            onButtonClicked
                .subscribeIO { onNext() },
        )
    }

    private fun onNext() {
        // The relay was created with a default and only ever receives non-null values, so the 0
        // fallback is not reached in practice; a click turns 0 into 1.
        pageRelay.accept((pageRelay.value ?: 0) + 1)
    }
}
