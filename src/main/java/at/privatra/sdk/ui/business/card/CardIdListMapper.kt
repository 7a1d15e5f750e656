/*
 * Maps the card-model map to a list of card ids, one per model.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.models.CardModel
import io.reactivex.functions.Function

internal object CardIdListMapper : Function<Map<String, CardModel>, List<String>> {
    override fun apply(cardModels: Map<String, CardModel>): List<String> {
        // Models without a card become the literal "DEFAULT_CARD", so two such models give
        // duplicate entries.
        return cardModels.values.map { it.card?.id ?: "DEFAULT_CARD" }
    }
}
