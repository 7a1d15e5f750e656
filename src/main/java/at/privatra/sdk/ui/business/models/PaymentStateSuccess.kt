package at.privatra.sdk.ui.business.models

/**
 * Payment state success, holding payment model with payment result contract and boolean result
 * value whether the payment occurred in merchant token stage or not. If the payment occurred
 * during merchant token set up then the merchant value is true, else (default) it is false.
 *
 */
class PaymentStateSuccess(paymentModel: PaymentModel, val isMerchantTokenState: Boolean = false) :
    PaymentState(paymentModel)
