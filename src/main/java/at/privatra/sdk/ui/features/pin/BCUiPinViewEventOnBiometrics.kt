/*
 * Single PIN event for biometrics, tagged with the INTERNAL type.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUiPinViewEventOnBiometrics : BCUiPinViewEvent(BCUiEventType.INTERNAL)
