/*
 * Posts the same reload-barcode event as ReloadBarcodeAction on every call, so listeners cannot
 * tell a retry from a first reload.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnReloadBarcode

internal class ReloadBarcodeRetryAction(
    private val viewModel: CardCellViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.notificationRepository.post(BCUiCardViewEventOnReloadBarcode)
    }
}
