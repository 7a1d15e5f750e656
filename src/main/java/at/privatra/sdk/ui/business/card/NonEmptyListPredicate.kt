package at.privatra.sdk.ui.business.card

import io.reactivex.functions.Predicate

/**
 * Predicate that returns true when the given list is non-empty.
 */
internal object NonEmptyListPredicate : Predicate<Any> {
    override fun test(t: Any): Boolean {
        // Throws ClassCastException if the item is not a List.
        return (t as List<*>).isNotEmpty()
    }
}
