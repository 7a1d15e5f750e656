/*
 * Internal event carrying the sheet's tag, posted when the bottom sheet is dismissed.
 */
package at.privatra.sdk.ui.features.bottomsheet

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal class BottomSheetViewEventOnClose(val tag: String) : BottomSheetViewEvent(BCUiEventType.INTERNAL)
