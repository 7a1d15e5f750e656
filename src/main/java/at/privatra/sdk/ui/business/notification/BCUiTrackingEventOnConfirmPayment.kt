package at.privatra.sdk.ui.business.notification

/**
 * Implementation of [BCUiTrackingEvent] that holds the contract id as event data.
 * it notifies about confirmation of any payment that belongs to defined [contractId]
 *
 * @property contractId Contract related to confirmation message
 */
class BCUiTrackingEventOnConfirmPayment(val contractId: String?) : BCUiTrackingEvent(BCUiEventType.ALL)
