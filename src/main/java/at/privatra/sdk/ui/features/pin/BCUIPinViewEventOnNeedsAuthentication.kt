/*
 * Single PIN event signalling that authentication is needed, tagged with ALL.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUIPinViewEventOnNeedsAuthentication : BCUiPinViewEvent(BCUiEventType.ALL)
