/*
 * Defines a stateless singleton event in this family with event type ALL.
 */
package at.privatra.sdk.ui.features.privatra

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUiPrivatraViewEventOnSdkReset : BCUiPrivatraViewEvent(BCUiEventType.ALL)
