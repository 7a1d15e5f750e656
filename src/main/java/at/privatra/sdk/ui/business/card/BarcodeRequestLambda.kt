/*
 * Requests a barcode for a model's card through the token manager. Any barcode string returned at
 * once is cached in the repository, while the callback still receives the result.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCBarcode
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.models.CardModel

internal class BarcodeRequestLambda(private val model: CardModel, private val repository: CardRepositoryImpl) :
    (BCTokenManager.BCTokenResultCallback<BCBarcode>) -> Unit {

    override fun invoke(callback: BCTokenManager.BCTokenResultCallback<BCBarcode>) {
        // The model must hold a card; a null card throws here before any request is made.
        val barcodeString = repository.tokenManager.requestBarcodeForCard(model.card!!.reference, callback)
        barcodeString?.also {
            // Only a non-null immediate result is cached, keyed by card id, with the remaining
            // barcode fields left null and zero.
            repository.updateBarcode(model.card!!.id, BCBarcode(it, null, null, 0))
        }
    }
}
