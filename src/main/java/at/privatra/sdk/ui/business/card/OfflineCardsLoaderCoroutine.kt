/*
 * Loads cards from the token manager, reverses their order, stores them in the shared load context
 * and the repository, then marks the sync status as offline.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCTokenManager

internal class OfflineCardsLoaderCoroutine(
	private val loadContext: CardsLoadContext,
	private val callback: BCTokenManager.BCTokenResultCallback<List<BCCard>>,
) {

	suspend fun run() {
		val cards = loadContext.repository.tokenManager
			.getCards(callback)
			.reversed()
		loadContext.loadedCards = cards
		loadContext.repository.updateCards(cards, null)
		loadContext.repository.cardsSyncStatus.value = CardRepositoryImpl.CardsSyncStatus.OFFLINE_CARD
	}
}
