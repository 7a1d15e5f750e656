/*
 * Cancels the confirm state's payment with the given token, suspending until the token manager
 * answers; any exception is swallowed, so callers see no failure.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.models.PaymentStateConfirm
import at.privatra.sdk.ui.utils.coroutines.awaitCallback

internal class CancelPaymentCoroutine(
	private val token: String,
	private val repository: CardRepositoryImpl,
	private val paymentState: PaymentStateConfirm,
) {

	suspend fun run() {
		try {
			awaitCallback<Boolean> { callback ->
				repository.tokenManager.cancelPayment(paymentState.identifier, token, callback)
			}
		} catch (_: Exception) {
		}
	}
}
