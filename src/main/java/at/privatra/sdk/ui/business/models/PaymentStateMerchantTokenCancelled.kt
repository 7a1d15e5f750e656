package at.privatra.sdk.ui.business.models

/**
 * Payment state merchant token cancelled, holding payment model.
 *
 */
class PaymentStateMerchantTokenCancelled(paymentModel: PaymentModel) : PaymentState(paymentModel)
