/*
 * Runs a two-step PIN setup: the user enters a PIN and then enters it again, and the PIN is
 * emitted through success only when both entries match byte for byte. The mode relay is the shared
 * state. Its subscriber sets the title and the button visibilities, and the pinValid subscriber
 * moves the mode forward or back. The pinLength relay switches between 4 and 6 digits through the
 * text button. Each length switch, and each move into CONFIRM or ERROR, resets the number pad to
 * the current length, which drops any digits already typed.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.Pin4
import at.privatra.sdk.ui.business.models.Pin6
import at.privatra.sdk.ui.business.models.PinLength
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.functions.Consumer
import org.koin.core.inject
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask

internal class PinSetupViewModel(private val showPinInfoButton: Boolean) :
        PinViewModel(), KoinComponent {

    /**
     * Starts in SETUP. Being a BehaviorRelay, it hands its current mode to each new subscriber at
     * once, so the init block's subscriber sets the title straight away.
     */
    internal val mode = BehaviorRelay.createDefault<Mode>(Mode.SETUP)

    /**
     * Holds the first entry while the user types the confirmation. It is cleared on a mismatch, so
     * a later confirmation can never match a stale PIN.
     */
    private var firstPin: ByteArray? = null

    override val numberPadViewModel: NumberPadViewModel = NumberPadViewModel(Pin4)

    private val pinLength = BehaviorRelay.createDefault<PinLength>(Pin4)

    /**
     * Falls back to Pin4 if the relay holds no value.
     */
    private val currentPinLength: Int
        get() = (pinLength.value ?: Pin4).length

    private val notificationRepository: NotificationRepository by inject()

    init {
        buttonTextButtonVisibility.accept(false)

        disposables.add(
            mode.distinctUntilChanged().subscribeIO(
                Consumer { mode ->
                    title.accept(
                        when (mode) {
                            Mode.SETUP -> R.string.bcui_pinview_setupPin
                            Mode.CONFIRM -> R.string.bcui_pinview_confirmPin
                            Mode.ERROR -> R.string.bcui_pinview_error_pinDoesNotMatch
                        }
                    )
                    buttonVisibility.accept(mode != Mode.CONFIRM)
                    // The info button is visible only outside CONFIRM and only if the constructor
                    // flag allows it. For example, SETUP with showPinInfoButton false gives false.
                    buttonShowPinInfoVisibility.accept(
                        if (mode == Mode.CONFIRM || !showPinInfoButton) {
                            false
                        } else {
                            true
                        }
                    )
                }
            )
        )

        disposables.add(
            pinLength.distinctUntilChanged().subscribeIO(
                Consumer { pinLength ->
                    this.buttonText.accept(
                        if (pinLength == Pin4) {
                            // The label offers the other length: while Pin4 is active, the button
                            // offers 6 digits.
                            R.string.bcui_numberpad_digits6
                        } else {
                            R.string.bcui_numberpad_digits4
                        }
                    )
                }
            )
        )

        disposables.add(
            this.buttonAction.subscribeIO(
                Consumer {
                    // The pad is reset after the toggle, so currentPinLength already reads the new
                    // value. Going from Pin4 to Pin6 resets the pad to 6 digits and drops any
                    // partial entry.
                    pinLength.accept(if (pinLength.value == Pin4) Pin6 else Pin4)
                    numberPadViewModel.reset.accept(currentPinLength)
                }
            )
        )

        disposables.add(
            this.buttonShowPinInfoAction.subscribeIO(
                Consumer {
                    notificationRepository.post(BCUiPinViewEventOnShowPinInfo)
                }
            )
        )

        // Only a change of pinValid to true reaches the handler, so each completed entry is
        // handled once rather than on every repeated true.
        disposables.add(
            numberPadViewModel.pinValid.distinctUntilChanged().filter { it }.subscribeIO(
                Consumer {
                    val pin = numberPadViewModel.pin.value as ByteArray?
                    when (mode.value) {
                        // ERROR is handled like SETUP, so the user can start a new entry right
                        // away without waiting for the timer to restore SETUP.
                        Mode.SETUP, Mode.ERROR -> {
                            firstPin = pin
                            mode.accept(Mode.CONFIRM)
                            numberPadViewModel.reset.accept(currentPinLength)
                            titleColor.accept(R.color.privatra_blue)
                        }
                        Mode.CONFIRM -> {
                            // Arrays.equals compares contents, since the two entries are separate
                            // arrays. A null firstPin never matches.
                            if (pin != null && Arrays.equals(firstPin, pin)) {
                                success.accept(pin)
                            } else {
                                firstPin = null
                                mode.accept(Mode.ERROR)
                                numberPadViewModel.reset.accept(currentPinLength)
                                numberPadViewModel.shake.accept(Unit)
                                titleColor.accept(R.color.privatra_light_red)
                                // Return to setup after two seconds if still showing the mismatch error
                                val timer = Timer()
                                // Fires once after 2000 ms.
                                timer.schedule(
                                    object : TimerTask() {
                                        override fun run() {
                                            // If the user has already entered a new first PIN, the
                                            // mode has moved to CONFIRM and this check leaves it
                                            // alone.
                                            if (mode.value == Mode.ERROR) {
                                                mode.accept(Mode.SETUP)
                                                titleColor.accept(R.color.privatra_blue)
                                            }
                                        }
                                    },
                                    2000
                                )
                            }
                        }
                        // Needed because mode.value is nullable and the when must cover null;
                        // nothing happens.
                        null -> {
                        }
                    }
                }
            )
        )
    }

    internal enum class Mode {
        SETUP,
        CONFIRM,
        ERROR
    }
}
