/*
 * Single shared web view event without data, posted for type ALL.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUiWebViewEventOnClose : BCUiWebViewEvent(BCUiEventType.ALL)
