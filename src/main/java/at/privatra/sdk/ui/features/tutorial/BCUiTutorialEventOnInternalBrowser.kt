/*
 * Event carrying a button title and URL for opening inside the app.
 */
package at.privatra.sdk.ui.features.tutorial

import at.privatra.sdk.ui.business.notification.BCUiEventType

class BCUiTutorialEventOnInternalBrowser(val title: String, val url: String) : BCUiTutorialEvent(BCUiEventType.ALL)
