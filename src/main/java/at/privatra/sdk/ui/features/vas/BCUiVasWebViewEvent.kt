/*
 * Sealed base for the web-view events; each instance and the companion return one fixed action
 * name, so events can be matched without an instance.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class BCUiVasWebViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
    override val actionName: String = TAG

    companion object {
        val actionName: String get() = TAG

        private val TAG: String = "BCUiVasWebViewEvent"
    }
}
