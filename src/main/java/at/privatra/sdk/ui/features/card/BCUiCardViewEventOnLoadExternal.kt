package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Card url click
 * @property url to load externally
 */
public class BCUiCardViewEventOnLoadExternal(public val url: String) :
  BCUiCardViewEvent(BCUiEventType.ALL)
