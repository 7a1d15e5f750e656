package at.privatra.sdk.ui.business.models

/**
 * Payment state error, holding payment model with payment result error value and
 * boolean result value whether the error occurred in merchant token stage or not. If the error
 * occurred during merchant token set up then the merchant value is true, else (default) it is false.
 *
 */
class PaymentStateError(paymentModel: PaymentModel, val isMerchantTokenState: Boolean = false) :
    PaymentState(paymentModel)
