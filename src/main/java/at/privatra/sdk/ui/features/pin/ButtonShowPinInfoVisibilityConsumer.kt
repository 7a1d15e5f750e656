package at.privatra.sdk.ui.features.pin

import android.view.View
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import io.reactivex.functions.Consumer

/**
 * Shows or hides the "forgot PIN" link of the PIN view.
 */
internal class ButtonShowPinInfoVisibilityConsumer(private val view: PinView) : Consumer<Boolean> {
    override fun accept(value: Boolean) {
        // Does nothing if the PIN view has no buttonShowPinInfo child, so the value is dropped.
        view.findViewById<View>(R.id.buttonShowPinInfo)?.setBooleanVisibility(value)
    }
}
