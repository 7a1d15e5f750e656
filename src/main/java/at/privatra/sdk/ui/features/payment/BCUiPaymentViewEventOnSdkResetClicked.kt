package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Triggered when the SDK reset is clicked.
 */
object BCUiPaymentViewEventOnSdkResetClicked : BCUiPaymentViewEvent(BCUiEventType.ALL)
