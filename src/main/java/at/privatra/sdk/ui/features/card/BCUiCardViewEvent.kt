package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEvent
import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * Events from the card view which can be consumed by the host app
 */
public sealed class BCUiCardViewEvent(eventType: BCUiEventType) : BCUiEvent(eventType) {
  public companion object {
    private const val defaultActionName = "BCUiCardViewEvent"

    public fun getActionName(): String {
      return defaultActionName
    }
  }

  /**
   * Every subclass shares this action name, which is the same value getActionName() returns
   * without needing an instance.
   */
  override val actionName: String = defaultActionName
}
