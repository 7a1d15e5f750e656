/*
 * Web-view event whose only payload is a single BCUiError value.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.notification.BCUiEventType

internal class BCUiVasWebViewEventOnError(val errorType: BCUiError) : BCUiVasWebViewEvent(BCUiEventType.ALL)
