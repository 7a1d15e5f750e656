/*
 * Reacts to onboarding events from the tutorial, card and VAS web view streams by handing control
 * to a custom onboarding provider when one is set, otherwise opening the onboarding page in a
 * bottom sheet web view. Pin events keep a relay up to date that records whether the user just
 * created a pin or verified one, and that flag is passed to the custom interceptor. The
 * interceptor receives a ContinueOnboardingCallback, which calls back into
 * continueAfterOnboardingInterceptor to either open the web view or reload cards. All
 * subscriptions are set up in the constructor.
 */
package at.privatra.sdk.ui.presentation.viewservices.onboarding

import android.content.Context

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnboarding
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinCreated
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerifiedWithBiometrics
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEvent
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEventOnOnboarding
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEvent
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnOnboarding
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetWebViewNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEventForPaymentView
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeIO

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.functions.Predicate

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

internal class OnboardingServiceImpl(
    private val context: Context,
    private val notificationRepository: NotificationRepository,
    private val providerRepository: ProviderRepository,
    private val cardRepository: CardRepository,
    internal val progressService: ProgressService
) : OnboardingService {

    /**
     * Starts as true, so the interceptor is told onboarding is initial until a pin event arrives;
     * creating a pin sets it true, and verifying one, with or without biometrics, sets it false.
     */
    private val isInitial = BehaviorRelay.createDefault(true)

    init {
        subscribePinEvents()
        subscribeToEvents()
    }

    private fun subscribeToEvents() {
        // Each matching tutorial event adds its own one-shot payment view subscription, and passes
        // a null title and url so the repository url and default title are used later.
        notificationRepository.tutorialEvent
            .filter(TutorialOnOnboardingPredicate)
            .subscribeIO {
                // Wait for the next payment view event before starting onboarding
                notificationRepository.paymentViewEvent
                    .take(1)
                    .subscribeIO {
                        interceptOnboarding(null, null)
                    }
            }

        // The filter already guarantees the subtype; the cast only exposes the event's title and
        // url to the interceptor.
        notificationRepository.cardViewEvent
            .filter(CardOnOnboardingPredicate)
            .subscribeIO {
                (it as? BCUiCardViewEventOnOnboarding)?.let { event ->
                    interceptOnboarding(event.title, event.url)
                }
            }

        notificationRepository.vasWebViewEvent
            .filter(VasWebViewOnOnboardingPredicate)
            .subscribeIO {
                interceptOnboarding(null, null)
            }
    }

    /**
     * With a custom provider, progress is forced on and the provider decides through the callback
     * whether to continue. Without one, onboarding always starts. The value is non-null because
     * the relay was created with a default.
     */
    fun interceptOnboarding(title: String?, url: String?) {
        val customOnboardingProvider = providerRepository.customOnboardingProvider
        if (customOnboardingProvider != null) {
            progressService.forceProgress(true)
            customOnboardingProvider.getCustomOnboardingInterceptor(
                isInitial.value!!,
                ContinueOnboardingCallback(this, title, url)
            )
        } else {
            continueAfterOnboardingInterceptor(true, title, url)
        }
    }

    /**
     * Pin events other than the three handled ones leave the flag unchanged.
     */
    private fun subscribePinEvents() {
        notificationRepository.pinViewEvent
            .subscribeIO { result ->
                when (result) {
                    is BCUiPinViewEventOnPinVerified -> isInitial.accept(false)
                    is BCUiPinViewEventOnPinVerifiedWithBiometrics -> isInitial.accept(false)
                    is BCUiPinViewEventOnPinCreated -> isInitial.accept(true)
                    else -> {}
                }
            }
    }

    /**
     * Stateless filters that let through only the onboarding subtype of each event stream.
     */
    private object TutorialOnOnboardingPredicate : Predicate<BCUiTutorialEvent> {
        override fun test(tutorialEvent: BCUiTutorialEvent) = when (tutorialEvent) {
            is BCUiTutorialEventOnOnboarding -> true
            else -> false
        }
    }

    private object CardOnOnboardingPredicate : Predicate<BCUiCardViewEvent> {
        override fun test(cardViewEvent: BCUiCardViewEvent) = when (cardViewEvent) {
            is BCUiCardViewEventOnOnboarding -> true
            else -> false
        }
    }

    private object VasWebViewOnOnboardingPredicate : Predicate<BCUiVasWebViewEvent> {
        override fun test(cardViewEvent: BCUiVasWebViewEvent) = when (cardViewEvent) {
            is BCUiVasWebViewEventOnOnboarding -> true
            else -> false
        }
    }

    /**
     * The flag comes from the callback argument. False only reloads cards. True opens the web view
     * inside GlobalScope, because openOnboardingWebView suspends.
     */
    internal fun continueAfterOnboardingInterceptor(startOnboarding: Boolean, title: String?, url: String?) {
        if (startOnboarding) {
            GlobalScope.launch {
                openOnboardingWebView(title, url)
            }
        } else {
            cardRepository.reloadCards()
        }
    }

    internal suspend fun openOnboardingWebView(title: String?, url: String?) {
        // An explicit url from a card event takes precedence over the repository's url. A null or
        // blank result ends here with only a debug log, so no sheet is shown.
        val onboardingUrl = url ?: cardRepository.getOnboardingUrl()
        if (onboardingUrl.isNullOrBlank()) {
            Timber.d("Invalid onboarding url.")
            return
        }

        // The bottom sheet shows the onboarding page in the plain web view.
        notificationRepository.post(
            NavigationEventForPaymentView(
                BottomSheetWebViewNavigationRequest(
                    title ?: context.getString(R.string.bcui_onboarding_webview_title),
                    onboardingUrl
                )
            )
        )
    }
}
