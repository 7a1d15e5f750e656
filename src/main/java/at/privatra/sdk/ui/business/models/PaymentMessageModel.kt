package at.privatra.sdk.ui.business.models

/**
 * Model describing the payment status or message.
 *
 * @param headerMessage Header message
 * @param footerMessage Footer message
 * @param isRevoked Whether the device is revoked
 */
data class PaymentMessageModel(
    val headerMessage: String,
    val footerMessage: String,
    val isRevoked: Boolean
) : PaymentOverlayModel()
