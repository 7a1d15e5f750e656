package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.presentation.binding.invertedBooleanVisibility
import com.google.android.material.button.MaterialButton
import io.reactivex.functions.Consumer

/**
 * Consumer that hides a button in case its view model hidden property is true
 */
internal class VisibilityConsumer<T>(private val button: MaterialButton) : Consumer<T> {
  override fun accept(hidden: T) {
    // A null value counts as not hidden. A value that is not a Boolean throws ClassCastException.
    invertedBooleanVisibility(button, (hidden as Boolean?) ?: false)
  }
}
