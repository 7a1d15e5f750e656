/*
 * Asks the token manager to approve a payment by id and reference, suspending until its callback
 * answers. If that throws and commerce data was supplied, it posts an m-commerce error event and
 * does not rethrow.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.ui.business.models.BCUiMCommerceError
import at.privatra.sdk.ui.business.models.MCommerceData
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceError
import at.privatra.sdk.ui.utils.coroutines.awaitCallback

internal class ApprovePaymentCoroutine(
	private val paymentId: Long,
	private val paymentReference: String,
	private val commerceData: MCommerceData?,
	private val repository: CardRepositoryImpl,
) {

	suspend fun run() {
		try {
			awaitCallback<Boolean> { callback ->
				repository.tokenManager.approvePayment(paymentId, paymentReference, 0, callback)
			}
		} catch (_: Exception) {
			// Without commerce data, a failure is dropped silently.
			if (commerceData != null) {
				repository.notificationRepository.post(BCUICardViewEventOnMCommerceError(BCUiMCommerceError))
			}
		}
	}
}
