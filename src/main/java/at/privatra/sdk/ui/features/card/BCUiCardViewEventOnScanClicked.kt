package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Scan barcode
 */
public object BCUiCardViewEventOnScanClicked : BCUiCardViewEvent(BCUiEventType.ALL)
