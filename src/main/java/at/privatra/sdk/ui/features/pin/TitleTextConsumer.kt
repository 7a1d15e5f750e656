/*
 * Takes a string resource id and sets the PinView title through getCustomString, passing the
 * resolved PIN placeholder string as the second argument.
 */
package at.privatra.sdk.ui.features.pin

import android.widget.TextView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import io.reactivex.functions.Consumer

internal class TitleTextConsumer(private val view: PinView) : Consumer<Int> {

    override fun accept(integer: Int) {
        view.findViewById<TextView>(R.id.title)
            ?.text = view.context.getCustomString(
            integer,
            view.context.getCustomString(R.string.bcui_pinview_pin_placeholder)
        )
    }
}
