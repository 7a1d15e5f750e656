/*
 * Web view event carrying the page title reported by the web view.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.business.notification.BCUiEventType

class BCUiWebViewEventOnTitleUpdated internal constructor(val title: String) : BCUiWebViewEvent(BCUiEventType.ALL)
