/*
 * Web-view event carrying the payment parameters as one raw string, plus an isOverlayWebView flag.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal class BCUiVasWebViewEventOnPayment(
    val paymentParams: String,
    val isOverlayWebView: Boolean
) : BCUiVasWebViewEvent(BCUiEventType.ALL)
