/*
 * Singleton PIN view event with no behaviour of its own, carrying BCUiEventType.ALL like the other
 * PIN events.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUiPinViewEventOnShowPinInfo : BCUiPinViewEvent(BCUiEventType.ALL)
