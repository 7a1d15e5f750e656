package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Base class of all events of the payment view.
 */
sealed class BCUiPaymentViewEvent(eventType: BCUiEventType) :
    BCUiEvent(eventType) {
    /**
     * All payment view events report this same action name, whatever their subclass.
     */
    override val actionName = Companion.actionName

    companion object {
        val actionName = "BCUiPaymentViewEvent"
    }
}
