/*
 * Singleton PIN view event posted after the repository reports a successful biometric unlock.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUiPinViewEventOnPinVerifiedWithBiometrics : BCUiPinViewEvent(BCUiEventType.ALL)
