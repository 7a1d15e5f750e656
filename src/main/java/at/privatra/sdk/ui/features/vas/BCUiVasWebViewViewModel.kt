/*
 * Hosts the native side of the VAS web view: it answers the page's requests through a
 * VasWebViewCallback and turns them into notifications, device actions, settings writes or
 * navigation requests. The view reads webViewCallback and hands it to the web view, and it
 * observes navigationRequest and location. Construction fails when appScheme is missing, and it
 * then asks once for a location without forcing. The host sets openedFromMainVas and
 * overlayWebViewOptions, which change only the flag posted with a payment.
 */
package at.privatra.sdk.ui.features.vas

import android.location.Location

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnOnboardingStarted
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceService
import at.privatra.sdk.ui.presentation.viewservices.navigation.ExternalBrowserRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.MailtoRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PhoneRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.ShareRequest

import com.jakewharton.rxrelay2.BehaviorRelay

internal class BCUiVasWebViewViewModel(
    savedStateHandle: SavedStateHandle,
    settingsRepository: SettingsRepository,
    notificationRepository: NotificationRepository,
    deviceService: DeviceService,
    private val providerRepository: ProviderRepository
) : ViewModel() {

    /**
     * Kept private so only this class can raise requests, while the view gets the read-only
     * ViewRequest below.
     */
    private val navigationRequestImpl = ViewRequestImpl<NavigationRequest>()
    val navigationRequest: ViewRequest<NavigationRequest> = navigationRequestImpl
    val userAgent: String = settingsRepository.userAgent
    /**
     * A BehaviorRelay replays the latest location to each new subscriber, so a view that
     * subscribes after a fix still receives it.
     */
    val location: BehaviorRelay<Location> = BehaviorRelay.create<Location>()

    /**
     * Throws when no location provider is set; otherwise results go to the location relay and
     * provider errors are dropped.
     */
    private fun requestLocation(forceLocationRequest: Boolean) {
        providerRepository.locationProvider.let {
            if (it == null) throw Exception("Location provider provider not set!")
            else it
        }.getLocation(
            { location.accept(it) },
            {
                // ignored
            },
            forceLocationRequest
        )
    }

    /**
     * A missing appScheme throws here, so the ViewModel is never created without it.
     */
    init {
        settingsRepository.let {
            if (it.config.appScheme == null) {
                val message = "Missing Privatra UI SDK config parameter 'appScheme'. " +
                        "Please set config in BCUiSDK.initialize()."
                throw IllegalStateException(message)
            }
        }
        // The first request is not forced, and a missing provider is swallowed so construction
        // still succeeds.
        try {
            requestLocation(false)
        } catch (ignored: Exception) {
            // ignored
        }
    }

    val webViewCallback = object : VasWebViewCallback {
        override fun onClose() {
            notificationRepository.post(BCUiVasWebViewEventOnClose)
        }

        override fun onTitleUpdated(title: String) {
            notificationRepository.post(
                BCUiVasWebViewEventOnTitleUpdated(title)
            )
        }

        override fun onError(errorType: BCUiError) {
            notificationRepository.post(
                BCUiVasWebViewEventOnError(errorType)
            )
        }

        // Read on every access, and it throws when no card provider has been set.
        override val canPay: Boolean
            get() = providerRepository.cardProvider.let {
                if (it == null) throw Exception("Card provider not set!")
                else it
            }.canPay

        override val loyaltyData: String?
            get() = settingsRepository.loyaltyData

        // Page-initiated requests pass true to force a fresh location, unlike the one made in
        // init.
        override fun onRequestLocation() = requestLocation(true)

        override fun onOnboarding() {
            // The VAS event is posted before the tracking event.
            notificationRepository.post(BCUiVasWebViewEventOnOnboarding)
            notificationRepository.post(BCUiTrackingEventOnOnboardingStarted)
        }

        override fun onPayment(paymentParams: String) {
            // The flag is true when overlay options are set or openedFromMainVas is exactly false;
            // with both left null it is false, because null does not equal false.
            notificationRepository.post(
                BCUiVasWebViewEventOnPayment(
                    paymentParams,
                    overlayWebViewOptions != null || openedFromMainVas == false
                )
            )
        }

        override fun onScanner() {
            notificationRepository.post(BCUiVasWebViewEventOnScanner)
        }

        override fun onOverlayWebView(
            url: String,
            title: String?,
            heightInPercent: Int,
            options: String?,
            miniAppId: String?
        ) {
            // The id is stored in settings before the overlay event is posted, so a handler of
            // that event already sees it.
            miniAppId?.let { setMiniAppId(it) }
            notificationRepository.post(
                BCUiVasWebViewEventOnOverlayWebView(
                    url,
                    title,
                    heightInPercent,
                    options
                )
            )
        }

        override fun onVibrate() {
            deviceService.vibrate()
        }

        override fun onSound(soundType: String) {
            deviceService.playSound(soundType)
        }

        override fun loadExternalBrowser(url: String) {
            // Links, mail, phone and sharing go to the view as navigation requests rather than
            // notifications, since they need an Android component to handle them.
            navigationRequestImpl.raise(ExternalBrowserRequest(url))
        }

        override fun loadMailto(url: String) {
            navigationRequestImpl.raise(MailtoRequest(url))
        }

        override fun loadPhone(url: String) {
            navigationRequestImpl.raise(PhoneRequest(url))
        }

        override fun share(content: String) {
            navigationRequestImpl.raise(ShareRequest(content))
        }

        override fun onLoad(url: String) {
            notificationRepository.post(BCUiVasWebViewEventOnLoad(url))
        }

        override fun setMiniAppId(id: String) {
            settingsRepository.miniAppId = id
        }
    }

    /**
     * Set by the host; both are read only when onPayment runs.
     */
    var openedFromMainVas: Boolean? = null
    var overlayWebViewOptions: String? = null
}
