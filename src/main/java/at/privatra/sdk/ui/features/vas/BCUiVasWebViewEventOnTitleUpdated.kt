/*
 * Web-view event whose only payload is one non-null title string.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal class BCUiVasWebViewEventOnTitleUpdated(val title: String) : BCUiVasWebViewEvent(BCUiEventType.ALL)
