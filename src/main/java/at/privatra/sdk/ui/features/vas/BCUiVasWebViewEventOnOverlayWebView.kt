/*
 * Web-view event carrying a URL, an optional title, an optional options string and an integer
 * height percentage.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal class BCUiVasWebViewEventOnOverlayWebView(
    val url: String,
    val title: String?,
    val heightInPercent: Int,
    val options: String?
) : BCUiVasWebViewEvent(BCUiEventType.ALL)
