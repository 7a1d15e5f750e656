package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * When the card changes
 * @property cardId contains the new card id
 */
public class BCUiCardViewEventOnCardChanged(public val cardId: String) :
  BCUiCardViewEvent(BCUiEventType.ALL)
