/*
 * Singleton PIN view event posted when the app verifies the PIN, with no verification step and the
 * SDK unlocked.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUiPinViewEventOnPinVerified : BCUiPinViewEvent(BCUiEventType.ALL)
