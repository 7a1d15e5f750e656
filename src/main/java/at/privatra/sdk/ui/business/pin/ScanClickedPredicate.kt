/*
 * Passes only BCUiCardViewEventOnScanClicked events; PinRepositoryImpl uses it to clear the mini
 * app id when scan is clicked.
 */
package at.privatra.sdk.ui.business.pin

import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnScanClicked

import io.reactivex.functions.Predicate

internal class ScanClickedPredicate : Predicate<BCUiCardViewEvent> {
    override fun test(t: BCUiCardViewEvent): Boolean = t is BCUiCardViewEventOnScanClicked

    companion object {
        val instance = ScanClickedPredicate()
    }
}
