package at.privatra.sdk.ui.business.models

/**
 * Payment state merchant token burned, holding payment model with payment result contract.
 *
 */
class PaymentStateTokenBurned(
    paymentModel: PaymentModel
) : PaymentState(paymentModel)
