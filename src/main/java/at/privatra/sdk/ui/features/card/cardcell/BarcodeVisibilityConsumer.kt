/*
 * Shows or hides a card cell fragment's barcode view according to each Boolean it is handed.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.views.barcode.BarcodeView
import io.reactivex.functions.Consumer

internal class BarcodeVisibilityConsumer(
    private val fragment: CardCellFragment
) : Consumer<Boolean> {

    override fun accept(isVisible: Boolean) {
        // Before the fragment's view exists, or after it is gone, the value is simply dropped.
        fragment.view?.findViewById<BarcodeView>(R.id.barcodeView)?.apply {
            setBooleanVisibility(isVisible)
        }
    }
}
