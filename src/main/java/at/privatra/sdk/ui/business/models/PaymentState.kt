/*
 * Base for payment states, each carrying the overlay model to show.
 */
package at.privatra.sdk.ui.business.models

sealed class PaymentState(val paymentOverlayModel: PaymentOverlayModel)
