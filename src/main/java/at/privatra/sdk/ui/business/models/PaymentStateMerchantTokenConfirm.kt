package at.privatra.sdk.ui.business.models

/**
 * Payment state merchant token confirm, holding merchant token payment model with payment
 * result contract identifier number that has to be displayed to user and confirm message to be
 * displayed.
 *
 */
class PaymentStateMerchantTokenConfirm(
    paymentModel: PaymentModel,
    val identifier: Long,
    val confirmMessage: String
) : PaymentState(paymentModel)
