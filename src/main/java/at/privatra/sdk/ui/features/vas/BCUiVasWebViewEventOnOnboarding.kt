/*
 * Singleton web-view event with no payload, built with BCUiEventType.ALL.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal object BCUiVasWebViewEventOnOnboarding : BCUiVasWebViewEvent(BCUiEventType.ALL)
