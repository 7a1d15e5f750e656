/*
 * Web view event carrying whether loading is shown, posted for type ALL.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.business.notification.BCUiEventType

class BCUiWebViewEventOnLoading internal constructor(val isLoading: Boolean) : BCUiWebViewEvent(BCUiEventType.ALL)
