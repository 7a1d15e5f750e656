/*
 * Asks the token manager to remove a model's card, reporting success or failure through the
 * Boolean callback.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.models.CardModel

internal class RemoveCardLambda(private val model: CardModel, private val repository: CardRepositoryImpl) :
    (BCTokenManager.BCTokenResultCallback<Boolean>) -> Unit {
    override fun invoke(callback: BCTokenManager.BCTokenResultCallback<Boolean>) {
        // A model without a card passes a null reference to removeCard.
        repository.tokenManager.removeCard(model.card?.reference, callback)
    }
}
