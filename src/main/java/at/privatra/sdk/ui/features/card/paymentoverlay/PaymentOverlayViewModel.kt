/*
 * Common base type that PaymentOverlayView switches on to pick a child.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay

open class PaymentOverlayViewModel
