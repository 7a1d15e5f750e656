/*
 * Approves a merchant-token request by id, suspending until the token manager answers.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.utils.coroutines.awaitCallback

internal class MerchantTokenApprovalCoroutine(
	private val tokenId: Long,
	private val repository: CardRepositoryImpl,
	private val token: String,
) {

	suspend fun run() {
		try {
			awaitCallback<Boolean> { callback ->
				repository.tokenManager.approveMerchantTokenRequest(tokenId, callback)
			}
		} catch (_: Exception) {
			// A failed approval leaves the merchant-token payment timer running.
			return
		}
		// Errors from cancelling the timer are ignored.
		try { repository.merchantTokenPaymentTimer.cancel() } catch (_: Exception) {}
	}
}
