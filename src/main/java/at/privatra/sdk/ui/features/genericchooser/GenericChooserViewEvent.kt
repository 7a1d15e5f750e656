/*
 * Base class for chooser UI events; every subclass reports the same fixed action name from the
 * companion, whatever its event type.
 */
package at.privatra.sdk.ui.features.genericchooser

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

abstract class GenericChooserViewEvent protected constructor(eventType: BCUiEventType) : BCUiEvent(eventType) {
    override val actionName: String
        get() = eventActionName

    /**
     * Copied from the companion constant at construction.
     */
    private val eventActionName: String = Companion.actionName

    companion object {
        /**
         * Gets the default action name for the GenericChooserViewEvent.
         */
        val actionName: String = "GenericChooserViewEvent"
    }
}
