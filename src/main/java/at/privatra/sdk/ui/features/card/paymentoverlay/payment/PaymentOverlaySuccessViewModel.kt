/*
 * Steps the success overlay through its pages by raising `pageIndex` on a Next click or after a
 * 2000 ms timer. Index 0 shows the success text and index 1 the merchant, and each of these
 * restarts the timer. Any higher index shows the reload page, which has no timer. Starting at 0,
 * the view reaches the reload page after about 4 s; in merchant-token state it starts at 1 and
 * gets there after about 2 s.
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
import java.util.Timer
import java.util.TimerTask
import org.koin.core.inject

class PaymentOverlaySuccessViewModel(context: Context, paymentModel: PaymentModel, isMerchantTokenState: Boolean = false) : PaymentOverlayPaymentViewModel(paymentModel) {
    private val notificationRepository: NotificationRepository by inject()

    override val backgroundColor = R.color.privatra_light_green
    private val pageIndex = BehaviorRelay.createDefault(if (!isMerchantTokenState) 0 else 1)
    /**
     * Reassigned by `startTimeout`, because a Timer cannot schedule tasks again once cancelled.
     */
    private var timer = Timer()

    init {
        buttonText.accept(context.getCustomString(R.string.bcui_paymentoverlay_successReloadButton))
        icon.accept(R.drawable.bcui_ic_success)

        disposables.add(onNextClicked.subscribeIO {
            onNext()
        })

        // `distinctUntilChanged` keeps a repeated index from re-running its branch and starting a
        // second timer.
        disposables.add(pageIndex.distinctUntilChanged().subscribeIO {
            when (it) {
                0 -> {
                    startTimeout()
                    pageType.accept(PageType.AMOUNT)
                    message.accept(context.getString(R.string.bcui_paymentoverlay_success))
                }
                1 -> {
                    startTimeout()
                    pageType.accept(PageType.AMOUNT)
                    message.accept(paymentModel.merchant)
                }
                else -> {
                    pageType.accept(PageType.RELOAD)
                    message.accept(context.getCustomString(R.string.bcui_paymentoverlay_successReload))
                }
            }
        })

        // On the reload page this button asks the card view to reload its barcode.
        disposables.add(onButtonClicked.subscribeIO {
            notificationRepository.post(BCUiCardViewEventOnReloadBarcode)
        })
    }

    /**
     * Runs on the Rx IO thread for clicks and on the Timer thread for timeouts. Cancelling first
     * means a click at 1 s stops the pending timeout, so the page advances only once.
     */
    private fun onNext() {
        timer.cancel()
        // The value is never null here because of the default, so `?: 0` is only a fallback.
        pageIndex.accept((pageIndex.value ?: 0) + 1)
    }

    private fun startTimeout() {
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                onNext()
            }
        }, 2000)
    }

    companion object
}
