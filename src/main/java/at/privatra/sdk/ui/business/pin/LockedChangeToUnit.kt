/*
 * Maps a lock-state Boolean to Unit, dropping the value for merged streams.
 */
package at.privatra.sdk.ui.business.pin

import io.reactivex.functions.Function

internal class LockedChangeToUnit : Function<Boolean, Unit> {
    override fun apply(t: Boolean) = Unit

    companion object {
        val instance = LockedChangeToUnit()
    }
}
