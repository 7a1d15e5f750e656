package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Load an URL which should be opened in the app
 * @property title of the screen
 * @property url which should be loaded in the app
 */
public class BCUiCardViewEventOnLoadInternal(public val title: String, public val url: String) :
  BCUiCardViewEvent(BCUiEventType.ALL)
