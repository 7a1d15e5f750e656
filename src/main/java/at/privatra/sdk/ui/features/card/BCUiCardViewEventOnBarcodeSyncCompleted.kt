package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Triggered when the barcode sync is complete
 */
public object BCUiCardViewEventOnBarcodeSyncCompleted : BCUiCardViewEvent(BCUiEventType.INTERNAL) {
}
