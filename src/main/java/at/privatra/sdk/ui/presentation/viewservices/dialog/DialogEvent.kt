/*
 * Base for dialog events: every subclass reports the same action name, the simple class name of
 * DialogEvent, instead of its own.
 */
package at.privatra.sdk.ui.presentation.viewservices.dialog

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class DialogEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
    companion object {
        private val ACTION_NAME =
            DialogEvent::class.simpleName!!

        fun getActionName(): String = ACTION_NAME
    }

    override val actionName: String get() = Companion.getActionName()
}
