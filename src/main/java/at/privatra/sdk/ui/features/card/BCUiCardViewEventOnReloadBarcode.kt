package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Triggered when barcode reload was triggered
 */
public object BCUiCardViewEventOnReloadBarcode : BCUiCardViewEvent(BCUiEventType.ALL)
