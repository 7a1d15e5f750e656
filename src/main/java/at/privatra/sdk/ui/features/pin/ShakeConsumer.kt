/*
 * Each emission shakes the number pad's bubbles row once, if the pad contains that row.
 */
package at.privatra.sdk.ui.features.pin

import android.animation.ObjectAnimator
import android.widget.LinearLayout
import at.privatra.sdk.ui.R
import io.reactivex.functions.Consumer

/**
 * Shakes the PIN dots sideways after a wrong or mismatching entry.
 */
internal class ShakeConsumer(private val numberPad: NumberPad) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        numberPad.findViewById<LinearLayout>(R.id.bubblesView)?.let {
            // The swings shrink from 25 to 15 to 6 pixels and end at 0, so the row comes to rest
            // where it started.
            ObjectAnimator.ofFloat(it, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
                .setDuration(500)
                .start()
        }
    }
}
