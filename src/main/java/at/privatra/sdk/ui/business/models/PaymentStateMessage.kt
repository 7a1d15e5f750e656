package at.privatra.sdk.ui.business.models

/**
 * Payment state message, holding payment message model. Used for displaying messages in payment
 * flow.
 *
 */
class PaymentStateMessage(paymentMessageModel: PaymentMessageModel) : PaymentState(paymentMessageModel)
