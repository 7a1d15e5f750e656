/*
 * Base for Bluebuy view events. Every subclass reports the same fixed action name, which the
 * companion also exposes without an instance.
 */
package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class BCUiBluebuyViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
    override val actionName: String = Companion.actionName
    companion object {
        private const val ACTION_NAME: String = "BCUiBluebuyViewEvent"
        val actionName: String
            get() = ACTION_NAME
    }
}
