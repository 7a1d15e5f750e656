/*
 * Shows or hides a card cell fragment's card info view for each Boolean it is handed, through
 * setBooleanVisibility.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.card.cardinfo.CardInfoView
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import io.reactivex.functions.Consumer

internal class CardInfoVisibilityConsumer(
    private val fragment: CardCellFragment
) : Consumer<Boolean> {

    override fun accept(isVisible: Boolean) {
        // With no fragment view, or no view with this id in it, nothing happens.
        fragment.view?.findViewById<CardInfoView>(R.id.cardInfoView)?.apply {
            setBooleanVisibility(isVisible)
        }
    }
}
