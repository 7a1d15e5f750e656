/*
 * Selects the current card models whenever the paired Long source emits.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.models.CardModel
import io.reactivex.functions.BiFunction

internal object CardModelsSelector : BiFunction<Long, Map<String, CardModel>, Collection<CardModel>> {
    /**
     * The Long is ignored, so each emission returns the map's values as they are at that moment.
     */
    override fun apply(time: Long, cardModels: Map<String, CardModel>): Collection<CardModel> {
        return cardModels.values
    }
}
