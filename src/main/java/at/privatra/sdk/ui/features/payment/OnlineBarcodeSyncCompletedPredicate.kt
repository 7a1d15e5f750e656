/*
 * Stateless filter that passes only card view events signalling that the online barcode sync has
 * completed; every other event type yields false.
 */
package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnlineBarcodeSyncCompleted

import io.reactivex.functions.Predicate

internal object OnlineBarcodeSyncCompletedPredicate : Predicate<BCUiCardViewEvent> {

    override fun test(event: BCUiCardViewEvent): Boolean =
        event is BCUiCardViewEventOnOnlineBarcodeSyncCompleted

}
