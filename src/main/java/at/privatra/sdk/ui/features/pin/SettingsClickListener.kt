package at.privatra.sdk.ui.features.pin

import android.view.View

/**
 * The settings icon of the PIN view tells the model that it was tapped.
 */
internal class SettingsClickListener(private val model: PinViewModel) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only relays the tap to the model.
        model.onSettingsButtonClicked.accept(Unit)
    }
}
