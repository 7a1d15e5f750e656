package at.privatra.sdk.ui.features.settings

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Use the [BCUiSettingsViewEvent] superclass to implement
 * specific UI events for the [BCUiSettingsFragment].
 */
sealed class BCUiSettingsViewEvent(eventType: BCUiEventType) :
    BCUiEvent(eventType) {

    /**
     * Every subclass reports this same action name, so a receiver tells settings events apart by
     * their class or fields such as title, not by actionName.
     */
    companion object {

        /**
         * Private property holding the action name.
         */
        private const val ACTION_NAME = "BCUiSettingsViewEvent"

        /**
         * Static getter for the [BCUiSettingsViewEvent] action name.
         */
        fun getActionName(): String = ACTION_NAME

    }

    /**
     * Override property to provide the action name
     * for the [BCUiSettingsViewEvent].
     */
    override val actionName: String
        get() = Companion.getActionName()

}
