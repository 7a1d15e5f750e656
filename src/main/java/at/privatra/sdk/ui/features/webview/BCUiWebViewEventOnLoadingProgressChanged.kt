/*
 * Web view event carrying the loading progress reported by the web view.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.business.notification.BCUiEventType

class BCUiWebViewEventOnLoadingProgressChanged internal constructor(val progress: Int) : BCUiWebViewEvent(BCUiEventType.ALL)
