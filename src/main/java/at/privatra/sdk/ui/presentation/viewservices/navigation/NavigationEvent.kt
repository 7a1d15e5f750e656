/*
 * Sealed base for navigation events, passing its event type on to BCUiEvent.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class NavigationEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
    /**
     * Taken from the companion constant, which can be read without an instance.
     */
    override val actionName: String = Companion.actionName

    companion object {
        val actionName = "NavigationEvent"
    }
}
