/*
 * Drives the PIN screen by choosing, in initialize, whether the view is shown or a completion or
 * authentication event is posted at once, then pushing a setup or verify model into the
 * pinViewModel relay. Subscribing to that relay routes each model's entered PIN to unlock or setup
 * and its settings button to a PIN-forgot event. Setup may first ask about biometrics through a
 * dialog, and a PIN change runs ChangePinCoroutine instead. All async work runs in viewModelScope,
 * and every caught failure goes through onError, which shows an error dialog and resets or ends
 * the flow. initialize must run before any PIN is entered, because changePin, showPinInfoButton
 * and activityRef come from it.
 */
package at.privatra.sdk.ui.features.pin

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.models.BCUiNetworkError
import at.privatra.sdk.ui.business.models.PinLength
import at.privatra.sdk.ui.business.models.PinViewConfig
import at.privatra.sdk.ui.business.notification.BCUiPinHandlingMode
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.user.UserRepository
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnAllowResume
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import timber.log.Timber

internal class BCUiPinViewModel(
    savedStateHandle: SavedStateHandle,
    val context: Application,
    internal val pinRepository: PinRepository,
    internal val notificationRepository: NotificationRepository,
    internal val cardRepository: CardRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    init {
        // Posted once per instance on construction, before initialize runs.
        notificationRepository.post(BCUiWebViewEventOnAllowResume(false))
    }

    var progressService: ProgressService? = null

    /**
     * A weak reference avoids holding the activity past its lifecycle, so biometric unlock quietly
     * does nothing once the activity is gone or initialize has not yet run.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null
    private val disposables = CompositeDisposable()
    internal var pinBuffer: ByteArray? = null
    /**
     * Set by initialize and read by setup, onError and createPinVerifyViewModel to switch between
     * the change flow and the normal flow.
     */
    internal var changePin = false
    /**
     * Set by initialize, then overwritten by setupPinCode with the choice made in the biometrics
     * dialog.
     */
    internal var useBiometrics = false
    private var showPinInfoButton: Boolean = false

    /**
     * The mutable request source stays internal to the SDK, while the view only sees the read-only
     * ViewRequest below it.
     */
    internal val navigationRequests = ViewRequestImpl<NavigationRequest>()
    val navigationRequest: ViewRequest<NavigationRequest> = navigationRequests

    internal val messageRequests = ViewRequestImpl<MessageRequest>()
    val messageRequest: ViewRequest<MessageRequest> = messageRequests

    /**
     * A BehaviorRelay replays the latest model to new subscribers, and onError reads its current
     * value to decide which kind of model to recreate.
     */
    val pinViewModel: BehaviorRelay<PinViewModel> = BehaviorRelay.create()

    val visibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(true)
    val settingsVisible = BehaviorRelay.createDefault(true)

    /**
     * This block must stay below the declarations of disposables and pinViewModel, because
     * initializers run in order and those fields would still be null here otherwise.
     */
    init {
        disposables.add(pinViewModel.subscribeIO {
            // Each emitted model gets its own consumers, so the consumer type check later decides
            // between verify and setup for that model.
            it.success.subscribeIO(PinCodeConsumer(this, it))
            it.onSettingsButtonClicked.subscribeIO(SettingsButtonClickConsumer(this))
        })

        // Only BCUiPinViewEventOnBiometrics starts work here, and every other pin view event is
        // ignored.
        disposables.add(notificationRepository.pinViewEvent.subscribeIO {
            when (it) {
                is BCUiPinViewEventOnBiometrics -> startBiometricUnlock()
                else -> {}
            }
        })
    }

    private fun startBiometricUnlock() {
        activityRef?.get()?.let { activity ->
            viewModelScope.launch {
                try {
                    // A false result posts nothing and exceptions are swallowed, so the user
                    // simply stays on manual PIN entry.
                    if (pinRepository.unlockWithBiometrics(activity)) {
                        notificationRepository.post(BCUiPinViewEventOnPinVerifiedWithBiometrics)
                    }
                } catch (e: Exception) {
                    // errors are ignored
                }
            }
        }
    }

    fun initialize(changePin: Boolean = false, useBiometrics: Boolean = false, showPinInfoButton: Boolean = false, activity: FragmentActivity) {
        val pinVerificationRequired = userRepository.pinVerificationEnabled
        if (pinVerificationRequired) {
            visibility.accept(true)
        } else {
            // hide the pin view
            visibility.accept(false)

            // Authentication is requested when the token is still locked or the SDK state is
            // SDK_NEW, even though the view is hidden.
            if (!BCTokenManager.Instance.get().isUnlocked || BCTokenManager.Instance.get().getState().equals(BCSdkState.SDK_NEW)) {
                notificationRepository.post(BCUIPinViewEventOnNeedsAuthentication)
            } else {
                // No verification needed and SDK already unlocked -> notify right away, based on the pin handling mode.

                val pinHandlingMode = userRepository.pinHandlingMode
                // Modes other than the two handled below post nothing and leave the hidden view
                // waiting.
                when (pinHandlingMode) {
                    BCUiPinHandlingMode.PINCREATEDBYAPP -> {
                        notificationRepository.post(BCUiPinViewEventOnPinCreated)
                    }
                    BCUiPinHandlingMode.PINVERIFIEDBYAPP -> {
                        notificationRepository.post(BCUiPinViewEventOnPinVerified)
                    }
                    else -> {
                    }
                }
            }
        }

        // blockingFirst blocks the calling thread until isLocked emits, and the settings button
        // shows only when the token is locked and no PIN change is in progress.
        settingsVisible.accept(pinRepository.isLocked.blockingFirst() && !changePin)
        this.changePin = changePin
        this.useBiometrics = useBiometrics
        this.showPinInfoButton = showPinInfoButton
        // This must be stored before the state branch below, because startBiometricUnlock in the
        // SDK_REGISTERED case reads activityRef.
        this.activityRef = WeakReference(activity)

        if (changePin) {
            // A PIN change first verifies the current PIN, so it requires an already registered
            // SDK.
            if (pinRepository.sdkState != BCSdkState.SDK_REGISTERED) {
                throw IllegalStateException("SdkState must be SDK_REGISTERED, otherwise the pin cannot be changed.")
            }
            pinViewModel.accept(createPinVerifyViewModel())
        } else {
            pinViewModel.accept(
                when (pinRepository.sdkState) {
                    BCSdkState.SDK_NEW -> PinSetupViewModel(showPinInfoButton)
                    BCSdkState.SDK_REGISTERED -> {
                        if (pinRepository.useBiometrics) {
                            // The biometric prompt starts alongside the verify model, so either
                            // path can complete the unlock.
                            startBiometricUnlock()
                        }
                        createPinVerifyViewModel()
                    }
                }
            )
        }
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * The biometrics button is offered only outside a PIN change: with changePin true the second
     * config value is false whatever the repository setting.
     */
    private fun createPinVerifyViewModel(): PinVerifyViewModel {
        return PinVerifyViewModel(PinViewConfig(
            PinLength.initialize(pinRepository.pinLength),
            (!changePin && pinRepository.useBiometrics),
            pinRepository.numberOfMaxUnlockAttempts
        ))
    }

    private inner class PinCodeConsumer(private val viewModel: BCUiPinViewModel, private val pinModel: PinViewModel) : Consumer<ByteArray> {
        @Throws(Exception::class)
        override fun accept(pin: ByteArray) {
            // A verify model routes the PIN to unlock, and any other model type routes it to
            // setup.
            if (pinModel is PinVerifyViewModel) {
                viewModel.unlock(pin)
            } else {
                viewModel.setup(pin)
            }
        }
    }

    private inner class SettingsButtonClickConsumer<T>(val viewModel: BCUiPinViewModel) : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(value: T) {
            viewModel.openSettings()
        }
    }

    /**
     * The settings button on the PIN view acts as "forgot PIN" and only posts an event for the
     * host to handle.
     */
    private fun openSettings() {
        viewModelScope.launch {
            notificationRepository.post(BCUiPinViewEventOnPinForgot)
        }
    }

    internal fun setup(pin: ByteArray) {
        // The view is hidden while work runs, and onError shows it again unless a PIN change is in
        // progress.
        visibility.accept(false)
        if (changePin) {
            viewModelScope.launch {
                try {
                    ChangePinCoroutine(this@BCUiPinViewModel, pin).run(this)
                } catch (ex: Exception) {
                    onError(ex)
                }
            }
        } else if (pinRepository.isBiometricsAvailable) {
            showBiometricsDialog(pin)
        } else {
            setupPinCode(pin, false)
        }
    }

    private fun setupPinCode(pin: ByteArray, useBiometrics: Boolean) {
        viewModelScope.launch {
            try {
                // The choice is recorded before the sequence runs, so anything reading
                // useBiometrics during setup sees it.
                this@BCUiPinViewModel.useBiometrics = useBiometrics
                setupPinSequence(this, pin, useBiometrics)
            } catch (ex: Exception) {
                onError(ex)
            }
        }
    }

    internal fun unlock(pin: ByteArray) {
        viewModelScope.launch {
            try {
                unlockPinSequence(this, pin)
            } catch (ex: Exception) {
                onError(ex)
            }
        }
    }

    /**
     * Skip sets the PIN up without biometrics and the primary action enables them, so the PIN is
     * stored only after the user picks one action.
     */
    private fun showBiometricsDialog(bs: ByteArray) {
        val dialog = BCUiDialogModel(
            R.drawable.bcui_ic_biometrics,
            R.color.privatra_blue,
            false,
            context.getString(R.string.bcui_pinview_dialog_biometrics_title),
            context.getCustomString(R.string.bcui_pinview_dialog_biometrics_message),
            listOf(
                BCUiDialogModel.ActionModel(context.getString(R.string.bcui_button_skip), BCUiDialogModel.ActionModel.Type.CANCEL).apply {
                    action = {
                        setupPinCode(bs, false)
                    }
                },
                BCUiDialogModel.ActionModel(context.getString(R.string.bcui_pinview_dialog_biometrics_cta), BCUiDialogModel.ActionModel.Type.PRIMARY).apply {
                    action = {
                        setupPinCode(bs, true)
                    }
                }
            )
        )

        messageRequests.raise(DialogRequest(dialog))
    }

    /**
     * The PIN setup step that follows a verified PIN when the PIN is changed.
     */
    internal val pinSetupViewModel: PinSetupViewModel
        get() = PinSetupViewModel(showPinInfoButton)

    /**
     * A PIN change that the token refused ends like any other failure.
     */
    internal fun showMessage() = onError()

    /**
     * Failures are logged and shown as a network error dialog, and the dialog's callback decides
     * what happens next.
     */
    internal fun onError(e: Exception? = null) {
        Timber.e(e)

        val dialogModel = BCUiNetworkError.toDialogModel(context) {
            // In a PIN change the flow ends by posting the changed event, while otherwise a fresh
            // model of the same kind is pushed and the view shown again; for example, a failed
            // unlock yields a new PinVerifyViewModel with a rebuilt config.
            if (changePin) {
                notificationRepository.post(BCUiPinViewEventOnPinChanged)
            } else {
                pinViewModel.accept(
                    if (pinViewModel.value is PinVerifyViewModel) createPinVerifyViewModel() else PinSetupViewModel(showPinInfoButton)
                )
                visibility.accept(true)
            }
        }

        messageRequests.raise(DialogRequest(dialogModel))
    }
}
