/*
 * Common base for web view notification events; instances and the companion report the same fixed
 * action name.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

sealed class BCUiWebViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
  override val actionName: String
    get() = eventName

  companion object {
    private const val eventName: String = "BCUiWebViewEvent"

    val actionName: String
      get() = eventName
  }
}
