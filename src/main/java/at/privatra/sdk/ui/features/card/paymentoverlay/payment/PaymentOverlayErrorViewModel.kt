/*
 * Shows a payment error or cancellation as a red overlay in two pages. The AMOUNT page comes first
 * with an explanatory message, and it moves to the RELOAD page after 2000 ms or when onNextClicked
 * fires. The RELOAD page shows a reload prompt, and its button posts a reload-barcode event
 * through the notification repository. A Timer drives the automatic move, and onNext cancels that
 * Timer before it raises the page counter.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnReloadBarcode
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import org.koin.core.inject
import java.util.Timer
import kotlin.concurrent.timerTask

class PaymentOverlayErrorViewModel(
    context: Context,
    paymentModel: PaymentModel,
    isCancelled: Boolean = false,
    showMerchant: Boolean = false,
) : PaymentOverlayPaymentViewModel(paymentModel) {
    private val timer = Timer()
    private val notificationRepository by inject<NotificationRepository>()
    private val pageRelay = BehaviorRelay.createDefault(0)

    override val backgroundColor = R.color.privatra_light_red

    init {
        buttonText.accept(context.getCustomString(R.string.bcui_paymentoverlay_errorReloadButton))
        icon.accept(R.drawable.bcui_ic_error)

        disposables.add(
            onNextClicked.subscribeIO {
                onNext()
            },
        )

        disposables.add(
            pageRelay
                .distinctUntilChanged()
                .subscribeIO {
                    if (it != 0) {
                        pageType.accept(PageType.RELOAD)
                        message.accept(
                            context.getCustomString(
                                if (isCancelled) R.string.bcui_paymentoverlay_cancelledReload else R.string.bcui_paymentoverlay_errorReload,
                            ),
                        )
                    } else {
                        startTimeout()

                        pageType.accept(PageType.AMOUNT)
                        message.accept(
                            when {
                                showMerchant -> paymentModel.merchant
                                isCancelled -> context.getString(R.string.bcui_paymentoverlay_cancelled)
                                else -> paymentModel.error ?: context.getString(R.string.bcui_paymentoverlay_error)
                            },
                        )
                    }
                },
        )

        disposables.add(
            onButtonClicked.subscribeIO {
                notificationRepository.post(BCUiCardViewEventOnReloadBarcode)
            },
        )
    }

    private fun onNext() {
        // A cancelled Timer rejects any later schedule call, but this flow makes none: the page
        // only grows and distinctUntilChanged is applied, so page 0 is rendered only once.
        timer.cancel()
        pageRelay.accept((pageRelay.value ?: 0) + 1)
    }

    private fun startTimeout() {
        timer.schedule(timerTask { onNext() }, 2000)
    }

    companion object {
    }
}
