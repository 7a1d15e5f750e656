/*
 * Internal event carrying the index of the chosen row.
 */
package at.privatra.sdk.ui.features.genericchooser

import at.privatra.sdk.ui.business.notification.BCUiEventType

class GenericChooserViewEventOnSelected(
    val index: Int
) : GenericChooserViewEvent(BCUiEventType.INTERNAL)
