package at.privatra.sdk.ui.business.notification

/**
 * Implementation of [BCUiTrackingEvent] that notifies about generation of the wallet
 *
 */
@Suppress("ObjectPropertyName")
object BCUiTrackingEventOnWalletGenerated : BCUiTrackingEvent(BCUiEventType.ALL)
