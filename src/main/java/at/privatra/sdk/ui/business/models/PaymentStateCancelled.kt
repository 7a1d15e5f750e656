/*
 * Cancelled payment state that holds the payment model being shown.
 */
package at.privatra.sdk.ui.business.models

class PaymentStateCancelled(paymentModel: PaymentModel) : PaymentState(paymentModel)
