/*
 * Shows the token-burned overlay in two stages, driven by `pageIndex`. Index 0 shows the footer
 * message and starts a 2000 ms timer. Either that timer or a Next click raises the index, and
 * every higher index shows the reload page, where the button posts the barcode reload event.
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

class PaymentOverlayTokenBurnedViewModel(context: Context, paymentModel: PaymentModel) : PaymentOverlayPaymentViewModel(paymentModel) {
    private val notificationRepository: NotificationRepository by inject()

    override val backgroundColor = R.color.privatra_blue
    private val pageIndex = BehaviorRelay.createDefault(0)
    /**
     * Replaced on every `startTimeout`, because a cancelled Timer cannot be reused.
     */
    private var timer = Timer()

    init {
        buttonText.accept(context.getCustomString(R.string.bcui_paymentoverlay_successReloadButton))
        icon.accept(R.drawable.bcui_ic_success)

        disposables.add(onNextClicked.subscribeIO {
            onNext()
        })

        // Only a changed index re-runs this branch, so the timeout starts once for page 0.
        disposables.add(pageIndex.distinctUntilChanged().subscribeIO {
            when (it) {
                0 -> {
                    startTimeout()
                    pageType.accept(PageType.AMOUNT)
                    message.accept(context.getString(R.string.bcui_paymentoverlay_tokenBurnedFooter))
                }
                else -> {
                    pageType.accept(PageType.RELOAD)
                    message.accept(context.getCustomString(R.string.bcui_paymentoverlay_tokenBurnedReloadMsg))
                }
            }
        })

        disposables.add(onButtonClicked.subscribeIO {
            notificationRepository.post(BCUiCardViewEventOnReloadBarcode)
        })
    }

    /**
     * Can be reached from both the click relay and the Timer thread. Cancelling first keeps a
     * click at 1 s from also being followed by the timeout.
     */
    private fun onNext() {
        timer.cancel()
        pageIndex.accept((pageIndex.value ?: 0) + 1)
    }

    /**
     * The only caller is the index-0 branch, so at most one timeout is scheduled per pass through
     * page 0.
     */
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
