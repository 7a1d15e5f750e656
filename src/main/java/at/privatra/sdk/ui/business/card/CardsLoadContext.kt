package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCCard

/**
 * The repository that loads the cards, and the cards its last load returned.
 */
internal class CardsLoadContext(val repository: CardRepositoryImpl) {
    /**
     * Stays empty until some load assigns the returned cards.
     */
    var loadedCards: List<BCCard> = emptyList()
}
