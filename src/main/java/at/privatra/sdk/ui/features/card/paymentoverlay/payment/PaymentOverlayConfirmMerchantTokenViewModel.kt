/*
 * Drives a confirm overlay through a page counter: page 0 shows the merchant on the CONFIRM page,
 * and any nonzero page runs the payment's confirmedAction and shows the CONFIRMED page with the
 * white icon. Each button click raises the counter by one. alreadyConfirmed starts the counter at
 * 1, so the overlay opens already confirmed and with an empty message.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay

internal class PaymentOverlayConfirmMerchantTokenViewModel(
    context: Context,
    paymentModel: PaymentModel,
    confirmMessage: String = context.getString(R.string.bcui_paymentoverlay_confirmButton),
    alreadyConfirmed: Boolean = false,
) : PaymentOverlayPaymentViewModel(paymentModel) {
    /**
     * A BehaviorRelay replays its current value on subscribe, so the subscription set up in init
     * renders the starting page at once.
     */
    private val pageRelay = BehaviorRelay.createDefault(if (alreadyConfirmed) 1 else 0)

    override val backgroundColor = R.color.privatra_blue

    init {
        buttonText.accept(confirmMessage)

        disposables.add(
            pageRelay
                .distinctUntilChanged()
                .subscribeIO {
                    if (it != 0) {
                        paymentModel.confirmedAction?.invoke()

                        pageType.accept(PageType.CONFIRMED)
                        message.accept(if (alreadyConfirmed) "" else context.getString(R.string.bcui_paymentoverlay_confirmed))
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
        pageRelay.accept((pageRelay.value ?: 0) + 1)
    }
}
