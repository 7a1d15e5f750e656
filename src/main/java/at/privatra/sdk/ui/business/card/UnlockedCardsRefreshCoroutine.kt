/*
 * Reloads the repository's cards only when the token manager is unlocked; otherwise it returns
 * without doing anything.
 */
package at.privatra.sdk.ui.business.card

internal class UnlockedCardsRefreshCoroutine(
	private val holder: CardRepositoryImpl.CardRefreshContext,
) {

	suspend fun run() {
		if (!holder.repository.tokenManager.isUnlocked) return
		holder.repository.reloadCards()
	}
}
