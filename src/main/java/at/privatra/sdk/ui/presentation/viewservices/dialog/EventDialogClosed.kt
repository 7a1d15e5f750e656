/*
 * Singleton DialogEvent carrying the INTERNAL event type and no data.
 */
package at.privatra.sdk.ui.presentation.viewservices.dialog

import at.privatra.sdk.ui.business.notification.BCUiEventType

object EventDialogClosed : DialogEvent(BCUiEventType.INTERNAL)
