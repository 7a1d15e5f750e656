package at.privatra.sdk.ui.features.pin

import android.view.View

/**
 * The "forgot PIN" link triggers the model's PIN info action.
 */
internal class ShowPinInfoClickListener(private val model: PinViewModel) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only relays the tap to the model.
        model.buttonShowPinInfoAction.accept(Unit)
    }
}
