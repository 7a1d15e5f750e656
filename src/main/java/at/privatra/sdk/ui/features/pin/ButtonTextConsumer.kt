/*
 * Takes a string resource id and shows that text on both the button and buttonTextButton views of
 * a PinView.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import com.google.android.material.button.MaterialButton
import io.reactivex.functions.Consumer

internal class ButtonTextConsumer(private val view: PinView) : Consumer<Int> {

    override fun accept(integer: Int) {
        // Each button is optional, and the safe call skips a missing one.
        view.findViewById<MaterialButton>(R.id.button)
            ?.text = view.context.getString(integer)

        view.findViewById<MaterialButton>(R.id.buttonTextButton)
            ?.text = view.context.getString(integer)
    }
}
