package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Triggered when the settings are clicked
 */
public object BCUiCardViewEventOnSettingsClicked : BCUiCardViewEvent(BCUiEventType.ALL) {
}
