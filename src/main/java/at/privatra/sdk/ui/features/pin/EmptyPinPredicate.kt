package at.privatra.sdk.ui.features.pin

import io.reactivex.functions.Function

/**
 * The default PIN predicate results in an boolean representing the emptiness of the pin.
 */
internal object EmptyPinPredicate : Function<ByteArray, Boolean> {
  /**
   * True only for a zero-length pin. Used to hide the clear button while nothing is entered.
   */
  override fun apply(pin: ByteArray): Boolean = pin.isEmpty()
}
