/*
 * Takes a color resource id, resolves it against the PinView's context through ContextCompat and
 * applies it to the title text, skipping a missing title view.
 */
package at.privatra.sdk.ui.features.pin

import android.widget.TextView
import androidx.core.content.ContextCompat
import at.privatra.sdk.ui.R
import io.reactivex.functions.Consumer

internal class TitleColorConsumer(
    private val view: PinView
) : Consumer<Int> {
    override fun accept(integer: Int) {
        view.findViewById<TextView>(R.id.title)
            ?.setTextColor(ContextCompat.getColor(view.context, integer))
    }
}
