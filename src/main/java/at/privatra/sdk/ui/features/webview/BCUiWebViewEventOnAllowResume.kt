/*
 * Web view event carrying the isResumeAllowed flag, posted for event type ALL.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.business.notification.BCUiEventType

class BCUiWebViewEventOnAllowResume internal constructor(val isResumeAllowed: Boolean) : BCUiWebViewEvent(BCUiEventType.ALL)
