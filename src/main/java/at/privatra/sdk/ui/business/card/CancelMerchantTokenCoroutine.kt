/*
 * Cancels a pending merchant-token request by the confirm state's identifier, and cancels the
 * repository's merchant-token payment timer only once that succeeds.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenConfirm
import at.privatra.sdk.ui.utils.coroutines.awaitCallback

internal class CancelMerchantTokenCoroutine(
	private val repository: CardRepositoryImpl,
	private val confirmState: PaymentStateMerchantTokenConfirm,
) {

	suspend fun run() {
		try {
			awaitCallback<Boolean> { callback ->
				repository.tokenManager.cancelMerchantTokenRequest(confirmState.identifier, callback)
			}
		} catch (_: Exception) {
			// On failure the timer keeps running.
			return
		}
		try { repository.merchantTokenPaymentTimer.cancel() } catch (_: Exception) {}
	}
}
