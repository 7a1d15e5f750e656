/*
 * Singleton PIN view event that the view model posts when the PIN-forgot settings button is
 * clicked.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUiPinViewEventOnPinForgot : BCUiPinViewEvent(BCUiEventType.ALL)
