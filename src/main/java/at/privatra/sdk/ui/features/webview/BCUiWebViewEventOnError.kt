/*
 * Web view event carrying the BCUiError passed to the web view callback's onError.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.notification.BCUiEventType

class BCUiWebViewEventOnError internal constructor(val errorType: BCUiError) : BCUiWebViewEvent(BCUiEventType.ALL)
