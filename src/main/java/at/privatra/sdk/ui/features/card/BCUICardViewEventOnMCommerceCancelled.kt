/*
 * Internal singleton card view event signalling a cancelled mCommerce flow.
 */
package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal object BCUICardViewEventOnMCommerceCancelled : BCUiCardViewEvent(BCUiEventType.INTERNAL)
