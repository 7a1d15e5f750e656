/*
 * Sealed base for PIN screen events; every subclass reports the same action name, which
 * getActionName also returns without an instance.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class BCUiPinViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
    companion object {
        private const val defaultActionName = "BCUiPinViewEvent"

        fun getActionName() = defaultActionName
    }

    override val actionName = defaultActionName
}
