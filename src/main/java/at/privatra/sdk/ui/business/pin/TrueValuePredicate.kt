/*
 * Passes only true Booleans; PinRepositoryImpl uses it to react to locked states.
 */
package at.privatra.sdk.ui.business.pin

import io.reactivex.functions.Predicate

internal class TrueValuePredicate : Predicate<Boolean> {
    override fun test(t: Boolean): Boolean = t

    companion object {
        val instance = TrueValuePredicate()
    }
}
