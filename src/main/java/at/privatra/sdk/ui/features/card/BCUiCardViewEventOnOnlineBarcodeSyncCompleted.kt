package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * When the online barcode sync completes
 */
public object BCUiCardViewEventOnOnlineBarcodeSyncCompleted : BCUiCardViewEvent(
  BCUiEventType.INTERNAL
)
