/*
 * Shows or hides the card overlay view of a card cell fragment for each Boolean it receives.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayView
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import io.reactivex.functions.Consumer

internal class CardOverlayVisibilityConsumer(
    private val fragment: CardCellFragment
) : Consumer<Boolean> {

    override fun accept(isVisible: Boolean) {
        // Values that arrive while the fragment has no view are ignored, not kept for later.
        fragment.view?.findViewById<CardOverlayView>(R.id.cardOverlayView)?.apply {
            setBooleanVisibility(isVisible)
        }
    }
}
