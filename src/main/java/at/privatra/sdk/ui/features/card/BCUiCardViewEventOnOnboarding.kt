package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * When the setup wizard gets started
 * @property title for the webview dialog
 * @property url used for onboarding
 */
public class BCUiCardViewEventOnOnboarding constructor(
  public val title: String? = null,
  public val url: String? = null
) : BCUiCardViewEvent(BCUiEventType.ALL)
