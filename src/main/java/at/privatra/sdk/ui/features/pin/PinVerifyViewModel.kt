/*
 * Runs PIN entry for unlocking at the fixed length from config. The completed PIN is passed to
 * success with no comparison made here, and the screen's state follows the failed-unlock count
 * from PinRepository. Each count emission resets the pad, shakes it after a failure, and picks the
 * title and colour, so the outcome of a check shows up only through that count. The text button
 * posts a forgot-PIN event.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PinViewConfig
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.functions.Consumer
import org.koin.core.inject

internal class PinVerifyViewModel(
    private val config: PinViewConfig
) : PinViewModel(),
    KoinComponent {

    /**
     * The biometrics button appears only when config.useBiometrics is set.
     */
    override var numberPadViewModel: NumberPadViewModel = NumberPadViewModel(
        pinLength = config.pinLength,
        showBiometricsButton = config.useBiometrics
    )

    private val pinRepository: PinRepository by inject()
    private val notificationRepository: NotificationRepository by inject()

    init {
        // Of the three buttons, only the text button is shown.
        buttonVisibility.accept(false)
        buttonTextButtonVisibility.accept(true)
        buttonShowPinInfoVisibility.accept(false)

        disposables.add(
            buttonAction.subscribeIO(
                Consumer {
                    notificationRepository.post(BCUiPinViewEventOnPinForgot)
                }
            )
        )

        buttonText.accept(R.string.bcui_numberpad_forgotPin)

        disposables.add(
            numberPadViewModel.pinValid.distinctUntilChanged().filter { it }.subscribeIO(
                Consumer {
                    val pin = numberPadViewModel.pin.value as ByteArray?

                    pin?.let {
                        success.accept(it)
                    }
                }
            )
        )

        // Every count emission, including zero, clears the pad back to the configured length, so
        // the next attempt starts empty.
        disposables.add(
            pinRepository.numberOfFailedUnlocks.subscribeMain(
                Consumer { numberOfFailedUnlocks ->
                    numberPadViewModel.reset.accept(config.pinLength.length)
                    if (numberOfFailedUnlocks > 0) {
                        numberPadViewModel.shake.accept(Unit)
                    }

                    titleColor.accept(
                        if (numberOfFailedUnlocks == 0) {
                            R.color.privatra_blue
                        } else {
                            R.color.privatra_light_red
                        }
                    )

                    title.accept(
                        if (numberOfFailedUnlocks == 0) {
                            R.string.bcui_pinview_verifyPin
                        } else if (numberOfFailedUnlocks == config.numberOfMaxUnlockAttempts - 1) {
                            R.string.bcui_pinview_error_wrongPinLastTry
                        } else if (numberOfFailedUnlocks == config.numberOfMaxUnlockAttempts - 2) {
                            R.string.bcui_pinview_error_wrongPinSecondLastTry
                        } else {
                            R.string.bcui_pinview_error_wrongPin
                        }
                    )
                }
            )
        )
    }
}
