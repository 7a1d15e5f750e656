/*
 * Rebuilds the NumberPad's bubble row so it holds as many bubbles as the received count.
 */
package at.privatra.sdk.ui.features.pin

import android.widget.LinearLayout
import at.privatra.sdk.ui.R
import io.reactivex.functions.Consumer

internal class BubblesConsumer(
    private val numberPad: NumberPad
) : Consumer<Int> {
    override fun accept(integer: Int) {
        // Clearing first keeps the count exact, and zero or less leaves the row empty.
        numberPad.findViewById<LinearLayout>(R.id.bubblesView)?.removeAllViews()
        (0 until integer).forEach { _ ->
            numberPad.findViewById<LinearLayout>(R.id.bubblesView)?.addView(numberPad.createBubble())
        }
    }
}
