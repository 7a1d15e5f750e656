/*
 * Internal card view event carrying the result URL from an overlay mini app.
 */
package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal class BCUICardViewEventOnOverlayMiniAppResult(val resultUrl: String): BCUiCardViewEvent(BCUiEventType.INTERNAL)
