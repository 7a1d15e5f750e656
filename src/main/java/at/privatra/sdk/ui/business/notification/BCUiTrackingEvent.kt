package at.privatra.sdk.ui.business.notification

/**
 * Sealed class that represents ui tracking events.
 *
 */
sealed class BCUiTrackingEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {

    companion object {

        /**
         * Constant string of action name to match the tracking event type
         */
        val actionName get() = eventName

        private val eventName = "BCUiTrackingEvent"
    }

    /**
     * All tracking events share this action name; receivers tell them apart by subclass type.
     */
    override val actionName = BCUiTrackingEvent.eventName
}
