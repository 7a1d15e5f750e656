package at.privatra.sdk.ui.business.models

/**
 * This class represents the model for the payment overlay dialogs.
 */
sealed class PaymentOverlayModel
