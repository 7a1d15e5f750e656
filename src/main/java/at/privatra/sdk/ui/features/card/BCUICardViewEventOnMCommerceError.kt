/*
 * Internal card view event carrying the BCUiError from a failed mCommerce flow.
 */
package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.notification.BCUiEventType

internal class BCUICardViewEventOnMCommerceError(val error: BCUiError) : BCUiCardViewEvent(BCUiEventType.INTERNAL)
