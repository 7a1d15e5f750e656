/*
 * Base class for the events the scan screen posts to the notification repository. Every subclass
 * shares one action name, so listeners tell them apart by type.
 */
package at.privatra.sdk.ui.features.scan

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class BCUiScanViewEvent(
    eventType: BCUiEventType
) : BCUiEvent(eventType) {
    companion object {
        private const val ACTION_NAME = "BCUiScanViewEvent"

        /**
         * Gives the shared action name without needing an event instance.
         */
        fun getActionName(): String {
            return ACTION_NAME
        }
    }

    override val actionName: String = ACTION_NAME
}
