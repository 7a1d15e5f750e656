/*
 * Internal singleton card view event with no payload, named for a burned token.
 */
package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal object BCUICardViewEventOnTokenBurned : BCUiCardViewEvent(BCUiEventType.INTERNAL)
