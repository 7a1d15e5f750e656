/*
 * Error event that carries the failure and, when available, the related payment data. It is sent
 * with event type ALL.
 */
package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.ui.business.models.BCUiBluebuyPaymentData
import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.notification.BCUiEventType

class BCUiBluebuyViewEventOnError(
        val error: BCUiError,
        val paymentData: BCUiBluebuyPaymentData? = null
) : BCUiBluebuyViewEvent(BCUiEventType.ALL)
