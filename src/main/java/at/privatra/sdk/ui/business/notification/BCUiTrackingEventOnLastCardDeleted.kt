package at.privatra.sdk.ui.business.notification

/**
 * Tracking event which informs about deletion of the last card in the wallet.
 */
@Suppress("ObjectPropertyName")
object BCUiTrackingEventOnLastCardDeleted : BCUiTrackingEvent(BCUiEventType.ALL)
