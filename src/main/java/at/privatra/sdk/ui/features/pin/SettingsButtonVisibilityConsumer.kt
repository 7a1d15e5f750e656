/*
 * Applies the received flag to the settings button inside the fragment's PinView. The safe-call
 * chain skips silently when the fragment view, the PinView or the button is missing.
 */
package at.privatra.sdk.ui.features.pin

import android.widget.ImageView

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility

import io.reactivex.functions.Consumer

internal class SettingsButtonVisibilityConsumer(private val fragment: BCUiPinFragmentImpl) :
    Consumer<Boolean> {
  override fun accept(t: Boolean) {
    fragment
        .view
        ?.findViewById<PinView>(R.id.pinView)
        ?.findViewById<ImageView>(R.id.settingsButton)
        ?.setBooleanVisibility(t)
  }
}
