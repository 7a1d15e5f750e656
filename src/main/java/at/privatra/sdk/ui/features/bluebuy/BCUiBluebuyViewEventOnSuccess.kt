/*
 * Single shared event that signals Bluebuy success, with event type ALL.
 */
package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUiBluebuyViewEventOnSuccess : BCUiBluebuyViewEvent(BCUiEventType.ALL)
