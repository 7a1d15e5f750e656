/*
 * Base for every tutorial event, giving all subclasses one shared action name on top of BCUiEvent.
 */
package at.privatra.sdk.ui.features.tutorial

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class BCUiTutorialEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
    companion object {
        val actionName = "BCUiTutorialEvent"
    }

    override val actionName = Companion.actionName
}
