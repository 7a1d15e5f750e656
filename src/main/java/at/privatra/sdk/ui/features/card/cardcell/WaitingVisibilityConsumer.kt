/*
 * Toggles the waiting view, which is looked up as a CardView, in a card cell fragment's layout for
 * each Boolean it receives.
 */
package at.privatra.sdk.ui.features.card.cardcell

import androidx.cardview.widget.CardView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import io.reactivex.functions.Consumer

internal class WaitingVisibilityConsumer(
    private val fragment: CardCellFragment
) : Consumer<Boolean> {

    override fun accept(isVisible: Boolean) {
        // If the fragment has no view, the value has no effect.
        fragment.view?.findViewById<CardView>(R.id.waitingView)?.apply {
            setBooleanVisibility(isVisible)
        }
    }
}
