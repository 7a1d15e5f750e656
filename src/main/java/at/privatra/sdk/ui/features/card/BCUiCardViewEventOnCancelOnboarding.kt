package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Triggered when the onboarding should be cancelled.
 * @property cardId the id of the card which should stop the onboarding
 */
public class BCUiCardViewEventOnCancelOnboarding(public val cardId: String) :
  BCUiCardViewEvent(BCUiEventType.ALL)
