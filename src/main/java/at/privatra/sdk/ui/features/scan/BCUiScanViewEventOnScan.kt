/*
 * Carries the decoded barcode text, posted once for each new distinct code.
 */
package at.privatra.sdk.ui.features.scan

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal class BCUiScanViewEventOnScan(val code: String) :
    BCUiScanViewEvent(BCUiEventType.ALL)
