package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * When the warning is clicked.
 *
 * @property forceHide whether the warning should be hidden
 */
public class BCUiCardViewEventOnWarningClicked(public val forceHide: Boolean = false) : BCUiCardViewEvent(
  BCUiEventType.INTERNAL)
