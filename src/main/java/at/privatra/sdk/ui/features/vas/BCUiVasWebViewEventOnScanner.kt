/*
 * Singleton web-view event holding no data, built with BCUiEventType.ALL.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal object BCUiVasWebViewEventOnScanner : BCUiVasWebViewEvent(BCUiEventType.ALL)
