/*
 * Event carrying a URL for the host to open in an outside browser.
 */
package at.privatra.sdk.ui.features.tutorial

import at.privatra.sdk.ui.business.notification.BCUiEventType

class BCUiTutorialEventOnExternalBrowser(val url: String) : BCUiTutorialEvent(BCUiEventType.ALL)
