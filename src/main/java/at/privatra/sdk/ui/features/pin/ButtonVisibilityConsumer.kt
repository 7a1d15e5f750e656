/*
 * Passes each received Boolean, with the PinView's button view, to booleanVisibilityInvisible to
 * set that button's visibility.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.binding.booleanVisibilityInvisible
import com.google.android.material.button.MaterialButton
import io.reactivex.functions.Consumer

internal class ButtonVisibilityConsumer(
    private val view: PinView
) : Consumer<Boolean> {
    override fun accept(value: Boolean) {
        booleanVisibilityInvisible(view.findViewById<MaterialButton>(R.id.button), value)
    }
}
