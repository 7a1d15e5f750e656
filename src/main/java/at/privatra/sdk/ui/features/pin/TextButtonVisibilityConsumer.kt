/*
 * Passes each received Boolean, with the PinView's buttonTextButton view, to
 * booleanVisibilityInvisible, in the same way as ButtonVisibilityConsumer does for button.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.binding.booleanVisibilityInvisible
import com.google.android.material.button.MaterialButton
import io.reactivex.functions.Consumer

internal class TextButtonVisibilityConsumer(
    private val view: PinView
) : Consumer<Boolean> {
    override fun accept(value: Boolean) {
        booleanVisibilityInvisible(view.findViewById<MaterialButton>(R.id.buttonTextButton), value)
    }
}
