/*
 * Payment view event asking to open the PIN view; both flags default to false.
 */
package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.business.notification.BCUiEventType

class BCUiPaymentViewEventOnOpenPinView(
    val changePin: Boolean = false,
    val useBiometrics: Boolean = false
) : BCUiPaymentViewEvent(BCUiEventType.ALL)
