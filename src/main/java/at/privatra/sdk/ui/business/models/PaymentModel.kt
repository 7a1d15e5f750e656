package at.privatra.sdk.ui.business.models

/**
 * Model describing the payment and action to perform upon confirmation or cancellation.
 *
 * @param amount Amount to pay
 * @param currency Currency of the payment
 * @param merchant Merchant receiving the payment
 * @param error Error message describing why the payment failed
 */
data class PaymentModel(
       val amount: Int,
       val currency: Currency,
       val merchant: String,
       val error: String? = null,
       val headerMessage: String? = null,
       val confirmedAction: (() -> Unit)? = null,
       val cancelledAction: (() -> Unit)? = null
) : PaymentOverlayModel() {
       /**
        * This empty companion object lets extension functions be declared on
        * PaymentModel.Companion.
        */
       companion object {}
}
