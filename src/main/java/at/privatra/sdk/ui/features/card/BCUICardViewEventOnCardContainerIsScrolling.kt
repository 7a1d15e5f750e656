/*
 * Internal card view event reporting whether the card container is currently scrolling.
 */
package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal class BCUICardViewEventOnCardContainerIsScrolling(val isScrolling: Boolean) : BCUiCardViewEvent(BCUiEventType.INTERNAL)
