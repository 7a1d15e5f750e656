/*
 * Base for events posted by the product chooser; every subclass reports the same action name,
 * ChooseProductViewEvent, taken from the companion.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class ChooseProductViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
    override val actionName: String = Companion.actionName

    companion object {
        //
        // Action names
        //

        val actionName: String = "ChooseProductViewEvent"
    }
}
