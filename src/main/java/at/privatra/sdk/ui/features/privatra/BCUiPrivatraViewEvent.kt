/*
 * Base for this fragment's UI events: each subclass carries its own BCUiEventType but reports the
 * one action name fixed in the companion.
 */
package at.privatra.sdk.ui.features.privatra

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class BCUiPrivatraViewEvent(eventType: BCUiEventType) :
    BCUiEvent(eventType) {
    companion object {
            private const val ACTION_NAME = "BCUiPrivatraViewEvent"
        val actionName: String get() = ACTION_NAME
    }

    override val actionName: String get() = Companion.actionName
}
