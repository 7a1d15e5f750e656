/*
 * Passes only false Booleans, so a stream keeps just its false emissions.
 */
package at.privatra.sdk.ui.business.pin

import io.reactivex.functions.Predicate

internal class FalseValuePredicate : Predicate<Boolean> {
    override fun test(t: Boolean): Boolean = !t

    companion object {
        val instance = FalseValuePredicate()
    }
}
