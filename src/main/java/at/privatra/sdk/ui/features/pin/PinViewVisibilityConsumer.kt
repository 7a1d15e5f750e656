/*
 * Shows or hides the fragment's PinView according to the received flag, and does nothing while the
 * fragment has no view or no pinView.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility

import io.reactivex.functions.Consumer

internal class PinViewVisibilityConsumer(private val fragment: BCUiPinFragmentImpl) :
    Consumer<Boolean> {
  override fun accept(t: Boolean) {
    fragment.view?.findViewById<PinView>(R.id.pinView)?.setBooleanVisibility(t)
  }
}
