/*
 * Wires the payment UI to the SDK and turns repository events into navigation and message requests
 * for the hosting view. Construction registers the providers on BCUiSdk and subscribes to the PIN
 * lock and reset streams, plus the payment, PIN, tutorial and web view event streams. Each handler
 * raises a request on one of three ViewRequestImpl channels, and the view reads those channels
 * through the getters. All subscriptions share one CompositeDisposable, which onCleared disposes.
 * A reset runs as a chain: the confirmation sheet calls pinRepository.reset(), the didReset stream
 * then shows a success dialog, and closing that dialog locks the SDK, posts a reset event and
 * returns to the first view.
 */
package at.privatra.sdk.ui.features.privatra

import android.content.Context

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUiSdk
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnOpenPinView
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnSdkResetClicked
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnBiometrics
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinChanged
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinCreated
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinForgot
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerifiedWithBiometrics
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnShowPinInfo
import at.privatra.sdk.ui.features.provider.BCUiBluetoothProviderImpl
import at.privatra.sdk.ui.features.provider.BCUiCameraProviderImpl
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.features.provider.BCUiLocationProviderImpl
import at.privatra.sdk.ui.features.provider.BCUiSettingsProvider
import at.privatra.sdk.ui.features.provider.BCUiSettingsProviderImpl
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEventOnExternalBrowser
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEventOnInternalBrowser
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEventOnSkip
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnError
import at.privatra.sdk.ui.presentation.extensions.getCancelButton
import at.privatra.sdk.ui.presentation.extensions.getCloseButton
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackBottomSheetNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetDialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetWebViewNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets
import at.privatra.sdk.ui.presentation.viewservices.navigation.ExternalBrowserRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PaymentNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PinNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.RootNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.TutorialNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.WelcomePageNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.onboarding.OnboardingService
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeIO

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * cardProvider is not kept as a property, since it is only handed to BCUiSdk during construction.
 */
class BCUiPrivatraViewModel(
    savedStateHandle: SavedStateHandle,
    private val context: Context,
    private val cardRepository: CardRepository,
    private val notificationRepository: NotificationRepository,
    internal val settingsRepository: SettingsRepository,
    private val pinRepository: PinRepository,
    private val settingsProvider: BCUiSettingsProvider,
    cardProvider: BCUiCardProvider,
    private val onboardingService: OnboardingService
) : ViewModel() {

    /**
     * Set from outside. Every use goes through a null-safe run, so while it is null the reset flow
     * simply shows no progress indicator.
     */
    var progressService: ProgressService? = null

    /**
     * Holds every Rx subscription made here, and also the settings provider added in initialize,
     * so that onCleared releases them all at once.
     */
    private val disposables = CompositeDisposable()
    /**
     * Internal so that DismissSheetAction can raise navigation requests. Outside code gets only
     * the read-only ViewRequest view.
     */
    internal val navigationRequestImpl = ViewRequestImpl<NavigationRequest>()
    private val navigationRequestView: ViewRequest<NavigationRequest> = navigationRequestImpl

    private val messageRequestImpl = ViewRequestImpl<MessageRequest>()
    private val messageRequestView: ViewRequest<MessageRequest> = messageRequestImpl

    private val permissionRequestImpl = ViewRequestImpl<PermissionRequest>()
    private val permissionRequestView: ViewRequest<PermissionRequest> = permissionRequestImpl

    /**
     * The location, camera and Bluetooth providers receive this view model's message channel, and
     * location and camera also receive its permission channel, so their prompts reach the same
     * view as the other requests.
     */
    init {
        BCUiSdk.setCardProvider(cardProvider)
        // Each cast succeeds because every view field is assigned the matching Impl instance, so
        // the providers raise on the same channels the view observes.
        BCUiSdk.setLocationProvider(
            BCUiLocationProviderImpl(
                context,
                permissionRequestView as ViewRequestImpl<PermissionRequest>,
                messageRequestView as ViewRequestImpl<MessageRequest>
            )
        )
        BCUiSdk.setCameraProvider(
            BCUiCameraProviderImpl(
                context,
                permissionRequestView as ViewRequestImpl<PermissionRequest>,
                messageRequestView as ViewRequestImpl<MessageRequest>
            )
        )
        BCUiSdk.setSettingsProvider(settingsProvider)
        BCUiSdk.setBluetoothProvider(
            BCUiBluetoothProviderImpl(context, messageRequestView as ViewRequestImpl<MessageRequest>)
        )

        observePinEvents()
        observeTutorialEvents()
        observePaymentEvents()
        observeWebViewEvents()

        // observe when should show pin
        disposables.add(pinRepository.isLocked
            .filter { it }
            .subscribeIO {
                // The filter passes only true emissions, so an unlock sends nothing, and every
                // lock sends the view back to its root.
                navigationRequestImpl.raise(RootNavigationRequest())
            })

        // observe when sdk has reset
        disposables.add(pinRepository.didReset
            .subscribeIO {
                // Hides the progress indicator that the confirmation action showed before calling
                // reset.
                progressService?.run {
                    getProgressVisible().accept(false)
                }
                showResetSuccessDialog()
            })

    }

    /**
     * Cancel only closes the sheet. The error-styled action shows progress and starts the reset,
     * whose completion comes back asynchronously through didReset instead of being handled here.
     */
    private fun showResetAppDialog() {
        navigationRequestImpl.raise(
            BottomSheetDialogNavigationRequest(
                title = context.getCustomString(R.string.bcui_settings_resetApp),
                model = BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = context.getCustomString(R.string.bcui_settings_resetAppDialog_title),
                    message = context.getCustomString(
                        R.string.bcui_settings_resetAppDialog_message
                    ),
                    actions = listOf(
                        context.getCancelButton { navigationRequestImpl.raise(BackBottomSheetNavigationRequest) },
                        BCUiDialogModel.ActionModel(
                            context.getCustomString(R.string.bcui_settings_resetApp),
                            BCUiDialogModel.ActionModel.Type.ERROR
                        ).also {
                            // The click handler is attached after the ActionModel is built,
                            // because this constructor call takes only the label and the type.
                            it.action = {
                                progressService?.run {
                                    getProgressVisible().accept(true)
                                }
                                pinRepository.reset()
                            }
                        }
                    )
                )
            )
        )
    }

    /**
     * Runs on each didReset emission. It first closes any open sheets, which includes the
     * confirmation sheet, and then shows the success dialog on the message channel instead of as a
     * navigation sheet.
     */
    private fun showResetSuccessDialog() {
        navigationRequestImpl.raise(DismissBottomSheets)

        val success = BCUiDialogModel(
            iconRes = R.drawable.bcui_ic_success,
            iconTintColorRes = R.color.privatra_blue,
            title = context.getCustomString(R.string.bcui_settings_resetAppDialog_success_title),
            message = context.getCustomString(
                R.string.bcui_settings_resetAppDialog_success_message
            ),
            actions = listOf(
                context.getCloseButton(onClickAction = {
                    navigationRequestImpl.raise(RootNavigationRequest())
                    try {
                        // A failed lock is only logged, so the reset event is still posted and the
                        // view still moves to the first screen.
                        pinRepository.lock()
                    } catch (e: Exception) {
                        Timber.e(e, "error locking sdk after resetting")
                    }
                    notificationRepository.post(BCUiPrivatraViewEventOnSdkReset)
                    toFirstView()
                })
            )
        )
        messageRequestImpl.raise(DialogRequest(success))
    }

    private fun observePaymentEvents() {
        disposables.add(notificationRepository.paymentViewEvent
            .subscribeIO {
                when (it) {
                    is BCUiPaymentViewEventOnOpenPinView -> {
                        // Locks only for a plain PIN entry, where changePin and useBiometrics are
                        // both false. For example, changePin=true skips the lock and goes straight
                        // to navigation with the flags passed through.
                        if (!it.changePin && !it.useBiometrics) {
                            pinRepository.lock()
                        }
                        navigateToPinView(it.changePin, it.useBiometrics)
                    }
                    // Opens the confirmation sheet; nothing is reset until its error action is
                    // clicked.
                    BCUiPaymentViewEventOnSdkResetClicked -> showResetAppDialog()
                    else -> {}
                }
            })
    }

    private fun observePinEvents() {
        disposables.add(notificationRepository.pinViewEvent
            .subscribeIO {
                when (it) {
                    // The title here comes from context.getString, while the URL goes through
                    // getCustomString.
                    BCUiPinViewEventOnPinForgot -> openBottomSheetWebView(
                        context.getString(R.string.bcui_pinview_forgotPin_title),
                        context.getCustomString(R.string.bcui_pinview_forgotPin_url)
                    )
                    BCUiPinViewEventOnShowPinInfo -> openBottomSheetWebView(
                        null,
                        context.getCustomString(R.string.bcui_numberpad_whypin_url)
                    )
                    // Runs inside viewModelScope, so the tutorial loading stops when the view
                    // model is cleared.
                    BCUiPinViewEventOnPinCreated -> viewModelScope.launch {
                        // after a pin was created the tutorial follows, or the payment view when
                        // there is none
                        LoadTutorialLambda(this, this@BCUiPrivatraViewModel)()
                    }
                    BCUiPinViewEventOnPinChanged -> {
                        // A changed PIN only navigates back, with no payment navigation following.
                        navigationRequestImpl.raise(BackNavigationRequest(true))
                    }
                    BCUiPinViewEventOnPinVerifiedWithBiometrics,
                    BCUiPinViewEventOnPinVerified -> {
                        // Both verification paths lead to the same payment view.
                        navigationRequestImpl.raise(PaymentNavigationRequest)
                    }
                    // No navigation is needed for this event, so it is consumed without action.
                    BCUiPinViewEventOnBiometrics -> {
                    }
                    else -> {}
                }
            })
    }

    private fun observeTutorialEvents() {
        disposables.add(notificationRepository.tutorialEvent
            .subscribeIO {
                when (it) {
                    is BCUiTutorialEventOnExternalBrowser -> navigationRequestImpl.raise(
                        ExternalBrowserRequest(it.url)
                    )
                    is BCUiTutorialEventOnInternalBrowser -> openBottomSheetWebView(
                        it.title,
                        it.url
                    )
                    // Skipping the tutorial lands on the payment view, the same target as a
                    // verified PIN.
                    BCUiTutorialEventOnSkip -> navigationRequestImpl.raise(PaymentNavigationRequest)
                    else -> {}
                }
            })
    }

    private fun observeWebViewEvents() {
        disposables.add(notificationRepository.webViewEvent
            .subscribeIO {
                when (it) {
                    is BCUiWebViewEventOnError -> {
                        // The error becomes a dialog sheet without a title, and its dismiss action
                        // closes every bottom sheet through DismissSheetAction.
                        navigationRequestImpl.raise(
                            BottomSheetDialogNavigationRequest(
                                title = null,
                                model = it.errorType.toDialogModel(
                                    context,
                                    DismissSheetAction(this)
                                )
                            )
                        )
                    }
                    else -> {}
                }
            })
    }

    /**
     * These getters give the view the read-only side of each channel. Only this class,
     * DismissSheetAction and the providers registered at construction hold the Impls that raise.
     */
    fun getMessageRequest(): ViewRequest<MessageRequest> = messageRequestView

    fun getNavigationRequest(): ViewRequest<NavigationRequest> = navigationRequestView

    fun getPermissionRequest(): ViewRequest<PermissionRequest> = permissionRequestView

    /**
     * Only a BCUiSettingsProviderImpl takes the extra items, so any other provider type makes this
     * call a no-op. A non-null list is copied into a mutable list, null stays null, and the
     * provider is added to the disposables so that onCleared disposes it too.
     */
    fun initialize(additionalSettingItems: List<BCCardMenuSectionItem>? = null) {
        (settingsProvider as? BCUiSettingsProviderImpl)?.let {
            it.additionalSettingItems = additionalSettingItems?.toMutableList()
            disposables.add(it)
        }
    }

    override fun onCleared() {
        disposables.dispose() // unsubscribe rx
        super.onCleared()
    }

    /**
     * Takes the same route as a plain PIN entry but without locking, leading to the welcome page
     * or to PIN entry.
     */
    fun toFirstView() {
        navigateToPinView(false, false)
    }

    /**
     * Shows the payment view, the SDK's main screen.
     */
    fun toPaymentView() {
        navigationRequestImpl.raise(PaymentNavigationRequest)
    }

    /**
     * With enableWelcomePage=true and sdkState SDK_NEW, the welcome page is shown and both flags
     * are dropped. In every other case, for example an SDK that is not new, PinNavigationRequest
     * carries changePin and useBiometrics as given.
     */
    private fun navigateToPinView(changePin: Boolean, useBiometrics: Boolean) {
        if (settingsRepository.config.enableWelcomePage && pinRepository.sdkState == BCSdkState.SDK_NEW) {
            navigationRequestImpl.raise(WelcomePageNavigationRequest)
        } else {
            navigationRequestImpl.raise(PinNavigationRequest(changePin, useBiometrics))
        }
    }

    /**
     * Every caller in this class leaves hideTitle at its default of false. A null title, as used
     * for the PIN info page, is passed through unchanged.
     */
    private fun openBottomSheetWebView(title: String?, url: String, hideTitle: Boolean = false) {
        navigationRequestImpl.raise(
            BottomSheetWebViewNavigationRequest(
                title = title,
                url = url,
                hideTitle = hideTitle
            )
        )
    }

}
