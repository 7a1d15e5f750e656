/*
 * A function object that runs the optional after-confirm action first, then posts the
 * payment-confirmed notification.
 */
package at.privatra.sdk.ui.business.card

internal class PaymentConfirmedNotifier(
	private val repository: CardRepositoryImpl,
	private val afterConfirm: (() -> Unit)?,
) : () -> Unit {

	override fun invoke() {
		afterConfirm?.invoke()
		repository.sendNotificationOnPaymentConfirmed()
	}
}
