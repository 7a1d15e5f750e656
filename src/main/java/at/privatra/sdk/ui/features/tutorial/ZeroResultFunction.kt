/*
 * Maps any trigger event to page index zero.
 */
package at.privatra.sdk.ui.features.tutorial

import io.reactivex.functions.Function
import kotlin.Unit

internal object ZeroResultFunction : Function<Unit, Int> {

    override fun apply(it: Unit): Int {
        return 0
    }
}
