package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Load deep link
 * @property url of the deep link to load
 */
public class BCUiCardViewEventOnLoadDeepLink(public val url: String) :
  BCUiCardViewEvent(BCUiEventType.ALL)
