package at.privatra.sdk.ui.business.notification

/**
 * Notifies that any QR code belonging to defined [contractId] is scanned
 *
 * @property contractId Contract related to confirmation message
 */
class BCUiTrackingEventOnQrCodeScanned(val contractId: String?) : BCUiTrackingEvent(eventType = BCUiEventType.ALL)
