/*
 * Card state carrying the view model of the payment overlay.
 */
package at.privatra.sdk.ui.business.models

import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel

data class CardStatePayment(
    val paymentViewModel: PaymentOverlayViewModel
) : CardState()
