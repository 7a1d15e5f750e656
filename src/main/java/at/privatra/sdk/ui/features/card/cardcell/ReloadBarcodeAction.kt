/*
 * Posts the reload-barcode event through the view model's notification repository on every call,
 * with no card id needed.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnReloadBarcode

internal class ReloadBarcodeAction(
    private val viewModel: CardCellViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.notificationRepository.post(BCUiCardViewEventOnReloadBarcode)
    }
}
