/*
 * Reports the outcome of approving an m-commerce barcode to the card view by posting events
 * through the card repository's notification repository. Success carries the barcode and token,
 * and a failure posts a generic error event.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.models.BCUiMCommerceError
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceError
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceSuccess

internal class ApproveMCommerceBarcodeCallback(
    private val cardRepository: CardRepositoryImpl
) : BCTokenManager.BCTokenApproveResultCallback {
    override fun onError(error: BCTokenException?) {
        // A null error posts nothing, so the view gets no event. Any non-null exception maps to
        // the same error event, whatever its details.
        if (error != null) {
            cardRepository.notificationRepository.post(
                BCUICardViewEventOnMCommerceError(BCUiMCommerceError)
            )
        }
    }

    /**
     * The caller's barcode and token are passed by name into the success event, so swapping the
     * two positional strings here would be caught.
     */
    override fun onResult(barcode: String, token: String) {
        cardRepository.notificationRepository.post(
            BCUICardViewEventOnMCommerceSuccess(
                token = token,
                barcode = barcode
            )
        )
    }
}
