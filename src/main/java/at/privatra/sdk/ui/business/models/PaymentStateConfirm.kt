/*
 * Confirm payment state that holds the payment model and a numeric identifier.
 */
package at.privatra.sdk.ui.business.models

class PaymentStateConfirm(
    paymentModel: PaymentModel,
    val identifier: Long
) : PaymentState(paymentModel)
