package at.privatra.sdk.ui.features.payment

import io.reactivex.functions.Predicate

/**
 * Predicate that checks if a value is true.
 */
internal object IsTruePredicate : Predicate<Boolean> {

    /**
     * Passes only true values when filtering Boolean streams.
     */
    override fun test(t: Boolean): Boolean = t

}
