package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * if delete an account should be triggered.
 * @property cardId the id of the card which should go through the deletion process
 */
public class BCUiCardViewEventOnDeleteAccount(public val cardId: String) :
  BCUiCardViewEvent(BCUiEventType.ALL)
