package at.privatra.sdk.ui.business.notification

import java.io.Serializable

/**
 * The base class for all UI events sent by the SDK
 *
 * @property eventType The [BCUiEventType] to indicate if an event is internal, external or both
 */
abstract class BCUiEvent(internal val eventType: BCUiEventType = BCUiEventType.INTERNAL) : Serializable {
    /**
     * Overrideable getter of the event name which identifies an event by name and data type.
     */
    abstract val actionName: String

    /**
     * Intent.toBCUiEvent reads this key and returns null when the extra is absent or not a
     * BCUiEvent.
     */
    companion object {
        /**
         * Key for [BCUiEvent] entry in Intent extras
         */
        const val EXTRAS_KEY = "DATA"
    }
}
