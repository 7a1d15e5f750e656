/*
 * Keeps the PIN entry state for the number pad. Each digit button appends one byte to a list
 * capped at the current PIN length, the clear button removes the last byte, and every change
 * republishes the bytes through pin and whether the list is full through pinValid. The clear
 * button is hidden while the published PIN is empty. A value pushed into reset sets a new length,
 * updates the dot count and empties the entry. The biometrics button only posts an event to the
 * notification repository, and dispose ends the internal subscriptions.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.Pin4
import at.privatra.sdk.ui.business.models.PinLength
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.inject
import java.util.LinkedList

/**
 * NumberPadViewModel represents the state of the NumberPad view. It caches the state of the pin entry.
 */
class NumberPadViewModel(pinLength: PinLength = Pin4, showBiometricsButton: Boolean = false) : KoinComponent {
  private val disposables = CompositeDisposable()
  private val notificationRepository: NotificationRepository by inject()

  /**
   * The digits entered so far, published through [pin].
   */
  private val enteredDigits = LinkedList<Byte>()
  /**
   * Starts as an empty byte array, so the init subscription hides the clear button from the first
   * emission.
   */
  val pin = BehaviorRelay.createDefault("".encodeToByteArray())
  val pinValid = BehaviorRelay.createDefault(false)

  /**
   * Reflected in the UI representation of the pin code.
   */
  val numberOfDots = BehaviorRelay.createDefault(pinLength.length)
  /**
   * Carries a new PIN length: receiving 6 switches the cap to six digits, shows six dots and
   * discards the digits already entered.
   */
  val reset: PublishRelay<Int> = PublishRelay.create()
  val shake: PublishRelay<Unit> = PublishRelay.create()

  private val accentColor = R.color.privatra_blue

  val button0: CircleButtonModel = CircleButtonModel("0", accentColor) { pressDigit("0") }
  val button1: CircleButtonModel = CircleButtonModel("1", accentColor) { pressDigit("1") }
  val button2: CircleButtonModel = CircleButtonModel("2", accentColor) { pressDigit("2") }
  val button3: CircleButtonModel = CircleButtonModel("3", accentColor) { pressDigit("3") }
  val button4: CircleButtonModel = CircleButtonModel("4", accentColor) { pressDigit("4") }
  val button5: CircleButtonModel = CircleButtonModel("5", accentColor) { pressDigit("5") }
  val button6: CircleButtonModel = CircleButtonModel("6", accentColor) { pressDigit("6") }
  val button7: CircleButtonModel = CircleButtonModel("7", accentColor) { pressDigit("7") }
  val button8: CircleButtonModel = CircleButtonModel("8", accentColor) { pressDigit("8") }
  val button9: CircleButtonModel = CircleButtonModel("9", accentColor) { pressDigit("9") }
  val buttonClear: CircleButtonModel = CircleButtonModel(iconRes = R.drawable.bcui_ic_delete, tint = accentColor) {
    clear()
  }
  val buttonBiometrics: CircleButtonModel = CircleButtonModel(iconRes = R.drawable.bcui_ic_biometrics, tint = accentColor) {
    biometrics()
  }
  private var pinLength = pinLength

  init {
    // Visibility is the inverse of showBiometricsButton, so the default false keeps the button
    // hidden.
    buttonBiometrics.isHidden.accept(!showBiometricsButton)
    disposables.add(pin.map(EmptyPinPredicate).subscribeIO { buttonClear.isHidden.accept(it) })
    disposables.add(reset.subscribeIO { count: Int ->
      this.pinLength = PinLength.initialize(count)
      numberOfDots.accept(count)
      enteredDigits.clear()
      updateState()
    })
  }

  private fun pressDigit(value: String) {
    // Presses beyond the length are ignored: with Pin4, a fifth press leaves four digits and
    // publishes nothing.
    if (enteredDigits.size < pinLength.length) {
      // Stores the first byte of the digit's UTF-8 encoding, so "7" is stored as the byte 55, not
      // the number 7.
      enteredDigits.addLast(value.encodeToByteArray().first())
      updateState()
    }
  }

  private fun clear() {
    // Clearing an empty entry does nothing and publishes nothing.
    if (enteredDigits.isNotEmpty()) {
      enteredDigits.removeLast()
      updateState()
    }
  }

  private fun biometrics() {
    notificationRepository.post(BCUiPinViewEventOnBiometrics)
  }

  fun dispose() {
    disposables.dispose()
  }

  fun getNumberOfFilledDots(): Int {
    return enteredDigits.size
  }

  private fun updateState() {
    pin.accept(enteredDigits.toByteArray())
    // True only when exactly pinLength digits are stored, for example four of four with Pin4.
    pinValid.accept(enteredDigits.size == pinLength.length)
  }
}
