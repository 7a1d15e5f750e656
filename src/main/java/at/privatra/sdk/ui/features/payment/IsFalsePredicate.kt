package at.privatra.sdk.ui.features.payment

import io.reactivex.functions.Predicate

/**
 * Predicate that checks if a value is false.
 */
internal object IsFalsePredicate : Predicate<Boolean> {

    /**
     * Passes only false values when filtering Boolean streams.
     */
    override fun test(t: Boolean): Boolean = !t

}
