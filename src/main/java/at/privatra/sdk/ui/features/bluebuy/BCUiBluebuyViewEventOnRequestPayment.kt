/*
 * Event that requests a payment for the given Bluebuy payment data, with event type ALL.
 */
package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.ui.business.models.BCUiBluebuyPaymentData
import at.privatra.sdk.ui.business.notification.BCUiEventType

class BCUiBluebuyViewEventOnRequestPayment(val paymentData: BCUiBluebuyPaymentData) : BCUiBluebuyViewEvent(BCUiEventType.ALL)
