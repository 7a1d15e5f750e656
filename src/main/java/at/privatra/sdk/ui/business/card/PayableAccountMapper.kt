/*
 * Builds the list of payable accounts from the card models, keeping only the models that can pay
 * and that actually hold a card.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.models.CardModel
import at.privatra.sdk.ui.business.models.toPayableAccount
import io.reactivex.functions.Function

internal object PayableAccountMapper : Function<Map<String, CardModel>, List<BCUiPayableAccount>> {
    override fun apply(cardModels: Map<String, CardModel>): List<BCUiPayableAccount> {
        // For example, three models where two can pay, but one of those has a null card, yield
        // exactly one account.
        val filteredCards = cardModels.values.filter { it.canPay() }
        val cards = filteredCards.map { it.card }.filterNotNull()
        return cards.map { it.toPayableAccount() }
    }
}
