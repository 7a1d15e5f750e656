/*
 * Shared base for the payment overlay page view models. It exposes the formatted amount and header
 * text, along with relays for the message, icon, button text and page type that subclasses fill
 * and the view observes. The click relays carry user input the other way, into subscriptions that
 * subclasses add to `disposables`, and `dispose()` releases them all.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.formatAmount
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.inject

/**
 * PaymentOverlayPaymentViewModel - common functionality
 */
abstract class PaymentOverlayPaymentViewModel(paymentModel: PaymentModel) : PaymentOverlayViewModel(), KoinComponent {
    /**
     * Resolved lazily through Koin, but first read while building `loadingFragment`, so it must be
     * registered before any subclass is constructed.
     */
    val providerRepository: ProviderRepository by inject()

    val disposables = CompositeDisposable()
    val amount = paymentModel.currency.formatAmount(paymentModel.amount)
    val headerMessage = paymentModel.headerMessage
    val message: BehaviorRelay<String> = BehaviorRelay.create<String>()
    val icon = BehaviorRelay.create<Int>()
    val buttonText = BehaviorRelay.create<String>()
    /**
     * A BehaviorRelay replays its latest value, so a new observer sees AMOUNT until a subclass
     * switches pages.
     */
    val pageType = BehaviorRelay.createDefault(PageType.AMOUNT)
    /**
     * Construction fails with an exception when no loading view provider is set.
     */
    val loadingFragment: Fragment = providerRepository.loadingViewProvider?.getLoadingView(BCUiLoadingIndicatorStyle.LIGHT)
        ?: throw Exception("Loading view provider provider not set!")

    abstract val backgroundColor: Int

    /**
     * PublishRelays replay nothing, so a click reaches only subscriptions that already exist.
     */
    val onNextClicked = PublishRelay.create<Unit>()
    val onButtonClicked = PublishRelay.create<Unit>()

    /**
     * Once disposed, the CompositeDisposable also disposes anything added to it later.
     */
    fun dispose() {
        disposables.dispose()
    }

    enum class PageType {
        AMOUNT, RELOAD, CONFIRM, CONFIRMED
    }
}
