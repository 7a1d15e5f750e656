/*
 * Wraps any navigation request in an event whose type is fixed to INTERNAL.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.business.notification.BCUiEventType

class NavigationEventForPaymentView(val navigationRequest: NavigationRequest) : NavigationEvent(BCUiEventType.INTERNAL)
