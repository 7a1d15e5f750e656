/*
 * Base type for bottom sheet events posted as BCUiEvents; every subtype reports the single action
 * name held in the companion object.
 */
package at.privatra.sdk.ui.features.bottomsheet

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class BottomSheetViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {

    override val actionName: String = Companion.actionName

    companion object {
        val actionName = "BottomSheetViewEvent"
    }
}
